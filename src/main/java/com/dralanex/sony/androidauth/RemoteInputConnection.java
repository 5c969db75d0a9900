/*
 * Declares a set of text-editing operations modelled on InputConnection: queries for text around
 * the cursor, the selection and extracted text; composing, committing and deleting edits;
 * selection, composing-region and batch-edit control; editor actions and cursor-update requests;
 * editing-state queries; and starting, stopping and checking voice input. Unlike InputConnection,
 * keys arrive as a key code and action pair rather than a KeyEvent.
 */
package com.dralanex.sony.androidauth;

import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

public interface RemoteInputConnection {
    ExtractedText getExtractedText(ExtractedTextRequest request, int flags);

    CharSequence getTextBeforeCursor(int length, int flags);

    CharSequence getSelectedText(int flags);

    CharSequence getTextAfterCursor(int length, int flags);

    int getCursorCapsMode(int reqModes);

    boolean deleteSurroundingText(int beforeLength, int afterLength);

    boolean setComposingText(CharSequence text, int newCursorPosition);

    boolean setSelection(int start, int end);

    boolean performContextMenuAction(int id);

    boolean commitText(CharSequence text, int newCursorPosition);

    boolean commitCompletion(CompletionInfo completion);

    boolean finishComposingText();

    boolean setComposingRegion(int start, int end);

    boolean clearMetaKeyStates(int states);

    void beginBatchEdit();

    void endBatchEdit();

    boolean isComposing();

    boolean isInputActive();

    boolean isTextEditor();

    void onSelectionChanged(int start, int end);

    void performEditorAction(int editorAction);

    void requestCursorUpdates(int cursorUpdateMode);

    void sendKeyEvent(int keyCode, int action);

    void startVoiceInput();

    void stopVoiceInput();

    boolean isVoiceInputActive();
}
