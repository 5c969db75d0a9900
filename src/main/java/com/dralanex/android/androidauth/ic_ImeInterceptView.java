/*
 * Provides an EditText whose input connection reports keyboard calls to a pluggable
 * InputInterceptor before the EditText itself handles them. onCreateInputConnection fills the
 * editor attributes from a stored EditorInfo, or from built-in text defaults when none is set, and
 * wraps the EditText's own connection. Many wrapper methods call the interceptor first, ignore its
 * return value and return the EditText's result. The getter methods instead prefer the
 * interceptor's answer and fall back when it returns null or -1. Selection and context-menu
 * changes inside the view are passed on too, and window focus shows or hides the keyboard.
 */
package com.dralanex.android.androidauth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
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
import android.widget.EditText;

/**
 * ImeInterceptView inherits the services of a fully-implemented EditText view on Android. It
 * forwards the input events received from the keyboard to an interceptor. The keyboard can be
 * any Keyboard that implements a compatible IME.
 */
public final class ic_ImeInterceptView extends EditText {
    /**
     * Null until setInterceptor is called. Only onSelectionChanged checks for null.
     * onTextContextMenuItem and the connection methods use it directly, so it must be set before
     * the keyboard sends input or a menu action runs.
     */
    private InputInterceptor interceptor;
    /**
     * Read only in onCreateInputConnection, so a new value applies from the next connection the
     * system creates.
     */
    private EditorInfo editorInfo;


    public ic_ImeInterceptView(Context context) {
        // Both shorter constructors pass defStyleAttr 0, so no default style attribute is applied.
        this(context, null, 0);
    }

    public ic_ImeInterceptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ic_ImeInterceptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Helper method to get a handle to the InputMethodManager instance.
     *
     * @return InputMethodManager instance.
     */
    private InputMethodManager getInputManager() {
        return (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Accessor method to set the editorInfo property on this instance.
     */
    public ic_ImeInterceptView setEditorInfo(EditorInfo info) {
        // Stores the reference itself and returns this so calls can be chained.
        editorInfo = info;
        return this;
    }

    /**
     * Hides the keyboard on the screen.
     */
    public void hideKeyboard() {
        InputMethodManager manager = getInputManager();
        // Flags 0 hides the keyboard without any hide conditions.
        manager.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }


    public void displayCompletions(CompletionInfo[] completions) {
        // Hands the completions to the input method for this view.
        getInputManager().displayCompletions(this, completions);
    }

    /**
     * Forces the keyboard to show on the screen.
     */
    public void showKeyboard() {
        // Focus comes first, so this view is the focused one when the keyboard is requested.
        requestFocus();

        InputMethodManager manager = getInputManager();
        manager.showSoftInput(this, 0);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The EditText's own connection, which every wrapper method falls back to or forwards to.
        final InputConnection delegate =
                super.onCreateInputConnection(outAttrs);

        if (delegate == null) {
            // No connection from the EditText means there is nothing to wrap.
            return null;
        }

        // Only the listed fields are copied; every other outAttrs field keeps the value the
        // EditText set.
        if (editorInfo != null) {
            // Copy the input type and options of the stored editor info.
            outAttrs.inputType = editorInfo.inputType;
            outAttrs.imeOptions = editorInfo.imeOptions;
            outAttrs.initialSelEnd = editorInfo.initialSelEnd;
            outAttrs.initialSelStart = editorInfo.initialSelStart;
            outAttrs.initialCapsMode = editorInfo.initialCapsMode;
            outAttrs.actionLabel = editorInfo.actionLabel;
            outAttrs.hintText = editorInfo.hintText;
            outAttrs.label = editorInfo.label;
        } else {
            // Without a stored EditorInfo the defaults are plain text with autocorrect, a Go
            // action key and no extract UI.
            outAttrs.inputType = InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                    | InputType.TYPE_CLASS_TEXT;
            // Clear the action bits.
            outAttrs.imeOptions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION ^ outAttrs.imeOptions;
            outAttrs.imeOptions = EditorInfo.IME_ACTION_GO;
            // Keep the IME from showing its extract UI.
            outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        }

        // Each call the input method makes goes through this wrapper, so the interceptor sees it
        // before the EditText does.
        return new InterceptingInputConnection(this, delegate);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        if (interceptor != null) {
            // Reports selection changes made inside the view, such as touch or cursor moves, not
            // only those that come from the input method.
            interceptor.setSelection(selStart, selEnd);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The EditText handles the item first and its result is returned. The interceptor is only
        // notified.
        final boolean handled = super.onTextContextMenuItem(id);
        interceptor.performContextMenuAction(id);
        return handled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Ties the keyboard to window focus: shown when the window gains focus, hidden when it
        // loses it.
        if (hasWindowFocus) {
            showKeyboard();
        } else {
            hideKeyboard();
        }
    }

    /*
     * Public interface that copies InputConnection's methods. Implemented as an interface
     * to enforce keeping interceptor delegate interface up-to-date with InputConnection.
     */
    public interface InputInterceptor extends InputConnection {
    }

    /**
     * Sets the callback that receives the events of the input connection.
     */
    public void setInterceptor(final InputInterceptor interceptor) {
        // The wrapper reads outer.interceptor on every call, so replacing it also affects a
        // connection that already exists.
        this.interceptor = interceptor;
    }

    /**
     * Always reports this view as a text editor, so that the system hands it an InputConnection.
     *
     * @return True always.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /**
     * An extension of the system provided InputConnectionWrapper. Forwards the input connection
     * calls to the interceptor supplied by the user.
     */
    private final class InterceptingInputConnection extends InputConnectionWrapper {
        /**
         * The view whose interceptor each call is forwarded to.
         */
        final ic_ImeInterceptView outer;

        public InterceptingInputConnection(final ic_ImeInterceptView outer, final InputConnection target) {
            // mutable false makes the wrapped target fixed; InputConnectionWrapper rejects later
            // setTarget calls.
            super(target, false);
            this.outer = outer;
        }

        @Override
        public boolean beginBatchEdit() {
            // Forwarding pattern used below: the interceptor is called first and its result
            // dropped. The input method receives the EditText connection's result.
            outer.interceptor.beginBatchEdit();
            return super.beginBatchEdit();
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
            // Not forwarded to the interceptor.
            return super.clearMetaKeyStates(states);
        }

        @Override
        public boolean commitCompletion(CompletionInfo text) {
            outer.interceptor.commitCompletion(text);
            return super.commitCompletion(text);
        }

        @Override
        public boolean commitCorrection(CorrectionInfo info) {
            outer.interceptor.commitCorrection(info);
            return super.commitCorrection(info);
        }

        @Override
        public boolean commitText(final CharSequence text, final int newCursorPosition) {
            outer.interceptor.commitText(text, newCursorPosition);
            return super.commitText(text, newCursorPosition);
        }

        @Override
        public boolean deleteSurroundingText(final int beforeLength, final int afterLength) {
            outer.interceptor.deleteSurroundingText(beforeLength, afterLength);
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean endBatchEdit() {
            outer.interceptor.endBatchEdit();
            return super.endBatchEdit();
        }

        @Override
        public boolean finishComposingText() {
            outer.interceptor.finishComposingText();
            return super.finishComposingText();
        }

        @Override
        public int getCursorCapsMode(int reqModes) {
            final int ret = outer.interceptor.getCursorCapsMode(reqModes);
            // -1 means the interceptor has no answer. Any other value, including 0, is returned as
            // is.
            return -1 == ret ? super.getCursorCapsMode(reqModes) : ret;
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest req, int flags) {
            final ExtractedText ret = outer.interceptor.getExtractedText(req, flags);
            // null from the interceptor means no answer, so the EditText's extracted text is
            // returned instead. The text getters below use the same fallback.
            return null == ret ? super.getExtractedText(req, flags) : ret;
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            final CharSequence ret = outer.interceptor.getSelectedText(flags);
            return null == ret ? super.getSelectedText(flags) : ret;
        }

        @Override
        public CharSequence getTextAfterCursor(int n, int flags) {
            final CharSequence ret = outer.interceptor.getTextAfterCursor(n, flags);
            return null == ret ? super.getTextAfterCursor(n, flags) : ret;
        }

        @Override
        public CharSequence getTextBeforeCursor(int n, int flags) {
            final CharSequence ret = outer.interceptor.getTextBeforeCursor(n, flags);
            return null == ret ? super.getTextBeforeCursor(n, flags) : ret;
        }

        /**
         * The wrapped connection hands the action to onTextContextMenuItem, which notifies the
         * interceptor.
         */
        @Override
        public boolean performContextMenuAction(int id) {
            return super.performContextMenuAction(id);
        }

        @Override
        public boolean performEditorAction(int editorAction) {
            outer.interceptor.performEditorAction(editorAction);
            // Consume the editor action; the wrapped connection never sees it.
            return true;
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            // Private commands and fullscreen reports go only to the EditText.
            return super.performPrivateCommand(action, data);
        }

        @Override
        public boolean reportFullscreenMode(boolean enabled) {
            return super.reportFullscreenMode(enabled);
        }

        @Override
        @SuppressLint("NewApi")
        public boolean requestCursorUpdates(int cursorUpdateMode) {
            // requestCursorUpdates exists from API level 21. The lint suppression allows it to
            // build for lower minimum levels.
            outer.interceptor.requestCursorUpdates(cursorUpdateMode);
            return super.requestCursorUpdates(cursorUpdateMode);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Both the interceptor and the EditText receive the key event.
            outer.interceptor.sendKeyEvent(event);
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            outer.interceptor.setComposingRegion(start, end);
            return super.setComposingRegion(start, end);
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            outer.interceptor.setComposingText(text, newCursorPosition);
            return super.setComposingText(text, newCursorPosition);
        }
        @Override
        public boolean setSelection(int start, int end) {
            // The interceptor gets the selection request here, and it may also be told the result
            // through onSelectionChanged.
            outer.interceptor.setSelection(start, end);
            return super.setSelection(start, end);
        }
    }
}
