/*
 * An AppCompatEditText that hands each connecting input method an InterceptingConnection wrapping
 * the connection the superclass built. Each editing call from the keyboard therefore reaches the
 * ImeInterceptor first and the real editor second. For queries the interceptor's answer is used
 * unless it returns null, or -1 for caps mode; then the editor answers. Editor attributes come
 * from the EditorInfo given to setEditorInfo, or from fixed defaults. The soft keyboard is shown
 * when the window gains focus and hidden when it loses it. Call setInterceptor before an input
 * method connects, because the wrapper calls the interceptor without a null check.
 */
package com.dralanex.sony.androidauth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public final class SmartImeInterceptView extends AppCompatEditText {
    /**
     * Receives forwarded input-method calls, selection changes and context-menu actions; it is
     * read on every call, so replacing it also redirects connections already handed out.
     */
    private ImeInterceptor interceptor;
    /**
     * Template whose attributes are copied into the EditorInfo each time a connection is created;
     * null selects the defaults.
     */
    private EditorInfo editorInfo;

    public SmartImeInterceptView(Context context) {
        this(context, null);
    }

    public SmartImeInterceptView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SmartImeInterceptView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    private InputMethodManager getInputManager() {
        return (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Returns this for chaining; the new value applies only to connections created afterwards,
     * since onCreateInputConnection reads it then.
     */
    public SmartImeInterceptView setEditorInfo(EditorInfo editorInfo) {
        this.editorInfo = editorInfo;
        return this;
    }

    public void hideSoftInput() {
        this.getInputManager().hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    public void displayCompletions(CompletionInfo[] completions) {
        this.getInputManager().displayCompletions(this, completions);
    }

    /**
     * Focus is requested first so that this view is the one the input method serves when the show
     * request arrives.
     */
    public void showSoftInput() {
        this.requestFocus();
        this.getInputManager().showSoftInput(this, 0);
    }

    /**
     * When the superclass offers no connection, null is returned and nothing is intercepted.
     * Otherwise only the eight listed attributes are overwritten from the template, and anything
     * else the superclass set in outAttrs stays as it was.
     */
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        if (inputConnection == null) {
            return null;
        } else {
            if (this.editorInfo != null) {
                outAttrs.inputType = this.editorInfo.inputType;
                outAttrs.imeOptions = this.editorInfo.imeOptions;
                outAttrs.initialSelEnd = this.editorInfo.initialSelEnd;
                outAttrs.initialSelStart = this.editorInfo.initialSelStart;
                outAttrs.initialCapsMode = this.editorInfo.initialCapsMode;
                outAttrs.actionLabel = this.editorInfo.actionLabel;
                outAttrs.hintText = this.editorInfo.hintText;
                outAttrs.label = this.editorInfo.label;
            } else {
                // Ends with imeOptions equal to IME_ACTION_GO with IME_FLAG_NO_EXTRACT_UI set,
                // whatever it held before.
                outAttrs.inputType = 32769;
                outAttrs.imeOptions = EditorInfo.IME_MASK_ACTION & outAttrs.imeOptions ^ outAttrs.imeOptions;
                outAttrs.imeOptions = EditorInfo.IME_ACTION_GO;
                outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
            }

            return new InterceptingConnection(this, inputConnection);
        }
    }

    /**
     * Reports every selection change, whatever caused it, and skips the report while no
     * interceptor is attached.
     */
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (this.interceptor != null) {
            this.interceptor.setSelection(selStart, selEnd);
        }

    }

    /**
     * The editor handles the item first and its result is returned; the interceptor is told
     * afterwards and its outcome is ignored.
     */
    public boolean onTextContextMenuItem(int id) {
        boolean handled = super.onTextContextMenuItem(id);
        this.interceptor.performContextMenuAction(id);
        return handled;
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            this.showSoftInput();
        } else {
            this.hideSoftInput();
        }

    }

    public void setInterceptor(ImeInterceptor imeImpl) {
        this.interceptor = imeImpl;
    }

    /**
     * Returning true makes the framework treat this view as a text editor, so it requests an input
     * connection for it.
     */
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /**
     * Built with mutable set to false, so its target cannot be swapped later. Mutating calls
     * notify the interceptor first, ignore its result and then return the editor's result; query
     * calls let the interceptor answer first.
     */
    private final class InterceptingConnection extends InputConnectionWrapper {
        final SmartImeInterceptView view;

        public InterceptingConnection(SmartImeInterceptView view, InputConnection target) {
            super(target, false);
            this.view = view;
        }

        public boolean beginBatchEdit() {
            this.view.interceptor.beginBatchEdit();
            return super.beginBatchEdit();
        }

        /**
         * Passed straight to the editor without the interceptor, like performPrivateCommand and
         * reportFullscreenMode.
         */
        public boolean clearMetaKeyStates(int meta) {
            return super.clearMetaKeyStates(meta);
        }

        public boolean commitCompletion(CompletionInfo completion) {
            this.view.interceptor.commitCompletion(completion);
            return super.commitCompletion(completion);
        }

        public boolean commitCorrection(CorrectionInfo correction) {
            this.view.interceptor.commitCorrection(correction);
            return super.commitCorrection(correction);
        }

        public boolean commitText(CharSequence text, int newCursorPosition) {
            this.view.interceptor.commitText(text, newCursorPosition);
            return super.commitText(text, newCursorPosition);
        }

        public boolean deleteSurroundingText(int deleteLength, int deleteExtent) {
            this.view.interceptor.deleteSurroundingText(deleteLength, deleteExtent);
            return super.deleteSurroundingText(deleteLength, deleteExtent);
        }

        public boolean endBatchEdit() {
            this.view.interceptor.endBatchEdit();
            return super.endBatchEdit();
        }

        public boolean finishComposingText() {
            this.view.interceptor.finishComposingText();
            return super.finishComposingText();
        }

        /**
         * -1 from the interceptor means no answer: a return of -1 yields the editor's caps mode,
         * while 0 is returned as is.
         */
        public int getCursorCapsMode(int reqModes) {
            int capsMode = this.view.interceptor.getCursorCapsMode(reqModes);
            return -1 == capsMode ? super.getCursorCapsMode(reqModes) : capsMode;
        }

        /**
         * A null from the interceptor defers to the editor; the same rule holds for the three text
         * queries below.
         */
        public ExtractedText getExtractedText(ExtractedTextRequest parameters, int flags) {
            ExtractedText extractedText = this.view.interceptor.getExtractedText(parameters, flags);
            return extractedText == null ? super.getExtractedText(parameters, flags) : extractedText;
        }

        public CharSequence getSelectedText(int flags) {
            CharSequence selectedText = this.view.interceptor.getSelectedText(flags);
            return selectedText == null ? super.getSelectedText(flags) : selectedText;
        }

        public CharSequence getTextAfterCursor(int index, int flags) {
            CharSequence textAfter = this.view.interceptor.getTextAfterCursor(index, flags);
            return textAfter == null ? super.getTextAfterCursor(index, flags) : textAfter;
        }

        public CharSequence getTextBeforeCursor(int length, int flags) {
            CharSequence textBefore = this.view.interceptor.getTextBeforeCursor(length, flags);
            return textBefore == null ? super.getTextBeforeCursor(length, flags) : textBefore;
        }

        /**
         * The wrapped connection hands the action to onTextContextMenuItem, which notifies the
         * interceptor.
         */
        public boolean performContextMenuAction(int id) {
            return super.performContextMenuAction(id);
        }

        /**
         * Only the interceptor sees the action; the wrapped editor is never called, and true is
         * reported whatever the interceptor did.
         */
        public boolean performEditorAction(int editorAction) {
            this.view.interceptor.performEditorAction(editorAction);
            return true;
        }

        public boolean performPrivateCommand(String action, Bundle data) {
            return super.performPrivateCommand(action, data);
        }

        public boolean reportFullscreenMode(boolean enabled) {
            return super.reportFullscreenMode(enabled);
        }

        @SuppressLint({"NewApi"})
        public boolean requestCursorUpdates(int cursorUpdateMode) {
            this.view.interceptor.requestCursorUpdates(cursorUpdateMode);
            return super.requestCursorUpdates(cursorUpdateMode);
        }

        /**
         * The interceptor receives the KeyEvent before the editor processes it, so both see each
         * key.
         */
        public boolean sendKeyEvent(KeyEvent event) {
            this.view.interceptor.sendKeyEvent(event);
            return super.sendKeyEvent(event);
        }

        public boolean setComposingRegion(int start, int end) {
            this.view.interceptor.setComposingRegion(start, end);
            return super.setComposingRegion(start, end);
        }

        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            this.view.interceptor.setComposingText(text, newCursorPosition);
            return super.setComposingText(text, newCursorPosition);
        }

        public boolean setSelection(int start, int end) {
            this.view.interceptor.setSelection(start, end);
            return super.setSelection(start, end);
        }
    }

    /**
     * Adds nothing to InputConnection, so an implementer supplies every connection method; to
     * defer a query to the editor it returns null, or -1 from getCursorCapsMode.
     */
    public interface ImeInterceptor extends InputConnection {

    }
}
