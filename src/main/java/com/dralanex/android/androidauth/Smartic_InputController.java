package com.dralanex.android.androidauth;

import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

/**
 * What the remote screen sends to the TV: keys, the keyboard's editing calls and voice input.
 */
public interface Smartic_InputController {
    void sendKeyEvent(int keyCode, int action);

    void setComposingRegion(int start, int end);

    void setComposingText(CharSequence text, int newCursorPosition);

    void setSelection(int start, int end);

    void deleteSurroundingText(int beforeLength, int afterLength);

    void finishComposingText();

    int getCursorCapsMode(int reqModes);

    /**
     * The service gives null here and from the text getters below while it is not connected;
     * getCursorCapsMode then gives 0.
     */
    ExtractedText getExtractedText(ExtractedTextRequest request, int flags);

    void commitText(CharSequence text, int newCursorPosition);

    void commitCompletion(CompletionInfo completion);

    CharSequence getSelectedText(int flags);

    CharSequence getTextAfterCursor(int length, int flags);

    CharSequence getTextBeforeCursor(int length, int flags);

    void beginBatchEdit();

    void endBatchEdit();

    void performEditorAction(int editorAction);

    /**
     * The service ignores this, since the TV sends no cursor updates.
     */
    void requestCursorUpdates(int cursorUpdateMode);

    void startVoiceInput();

    /**
     * Has an effect only after startVoiceInput on the current connection.
     */
    void stopVoiceInput();

    boolean isVoiceInputActive();
}
