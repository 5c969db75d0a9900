package com.dralanex.android.remote;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.dralanex.android.androidauth.Smartic_MessageEncoder;
import com.dralanex.android.androidauth.Smartic_Packets;
import com.dralanex.android.androidauth.Smartic_Request;
import com.dralanex.android.client.Smartic_Client;
import com.dralanex.android.discovery.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * A client whose calls become packets: subclasses only carry the bytes. Listener calls are posted
 * to the handler that the session was made with. Queries wait up to a second for the TV's reply.
 */
public abstract class Smartic_Session extends Smartic_Client {
    /**
     * Upper bound on one query's wait. It is measured on the uptime clock, so a changed wall clock
     * does not affect it.
     */
    private static final long QUERY_TIMEOUT_MS = 1000;

    protected final Smartic_Client.EventListener listener;
    protected final Smartic_MessageEncoder encoder = new Smartic_MessageEncoder();
    final Handler handler;
    boolean completionAvailable;
    private boolean connected;
    private boolean active;
    /**
     * Answers by query id. The map is also the monitor that queries wait on and handleObject
     * notifies.
     */
    private final Map<Long, Object> replies = new HashMap<>();
    private int lastQueryId;

    protected Smartic_Session(Context context, DeviceInfo deviceInfo, Smartic_Client.EventListener listener, Handler handler) {
        super(context, deviceInfo);
        this.listener = listener;
        this.handler = handler;
    }

    protected abstract void sendMessage(byte[] data);

    void post(Runnable runnable) {
        handler.post(runnable);
    }

    void markConnected() {
        connected = true;
    }

    void handleRequest(int type, String action, Smartic_Request request) {
        // The TV's requests need no answer from the phone.
    }

    void handleStatusChange() {
        // The status is only reported to the listener.
    }

    /** Hands a query's answer to the caller waiting for it. */
    void handleObject(long id, Object object) {
        // Runs on whatever thread delivers the answer. notifyAll wakes every waiting query, and
        // each one checks for its own id.
        synchronized (replies) {
            replies.put(id, object);
            replies.notifyAll();
        }
    }

    private Object query(int what, int argument) {
        int id;
        synchronized (replies) {
            // Ids are taken under the lock, so concurrent queries never share one.
            id = ++lastQueryId;
        }
        // The request goes out before waiting. An answer that arrives first is already in the map,
        // so containsKey finds it without a wakeup.
        sendMessage(encoder.encodeInts(Smartic_Packets.QUERY, id, what, argument));
        long end = SystemClock.uptimeMillis() + QUERY_TIMEOUT_MS;
        synchronized (replies) {
            // The cast matters: keys are Long, and an Integer key would never match one.
            while (!replies.containsKey((long) id)) {
                // Recomputed after every wakeup, so a wake for another id or a spurious one does
                // not restart the full second.
                long left = end - SystemClock.uptimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    replies.wait(left);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return replies.remove((long) id);
        }
    }

    public void setActive(boolean active) {
        // The local flag changes before the packet is sent, so isActive reflects the request at
        // once.
        this.active = active;
        sendMessage(encoder.encodeInts(Smartic_Packets.ACTIVE, active ? 1 : 0));
    }

    public void performEditorAction(int editorAction) {
        sendMessage(encoder.encodeInts(Smartic_Packets.EDITOR_ACTION, editorAction));
    }

    public void requestVoice(boolean start) {
        sendMessage(encoder.encodeInts(Smartic_Packets.VOICE_REQUEST, start ? 1 : 0));
    }

    @Override
    public boolean isReady() {
        return connected;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setSelection(int start, int end) {
        sendMessage(encoder.encodeInts(Smartic_Packets.SET_SELECTION, start, end));
    }

    @Override
    public void setComposingMode(boolean richComposing) {
        sendMessage(encoder.encodeInts(Smartic_Packets.COMPOSING_MODE, richComposing ? 1 : 0));
    }

    @Override
    public void setComposingSpan(int start, int end) {
        sendMessage(encoder.encodeInts(Smartic_Packets.COMPOSING_REGION, start, end));
    }

    @Override
    public void commitCompletion(CompletionInfo completion) {
        sendMessage(encoder.encodeText(Smartic_Packets.COMMIT_COMPLETION, completion.getText(), completion.getPosition()));
    }

    @Override
    public void commitText(CharSequence text, int newCursorPosition) {
        sendMessage(encoder.encodeText(Smartic_Packets.COMMIT_TEXT, text, newCursorPosition));
    }

    @Override
    public void sendKeyEvent(int key, int action) {
        sendMessage(encoder.encodeKeyEvent(key, action));
    }

    @Override
    public void sendKeyDown(int key) {
        sendKeyEvent(key, KeyEvent.ACTION_DOWN);
    }

    @Override
    public void deleteBeforeCursor(int length) {
        deleteSurroundingText(length, 0);
    }

    @Override
    public void deleteSurroundingText(int beforeLength, int afterLength) {
        sendMessage(encoder.encodeInts(Smartic_Packets.DELETE_TEXT, beforeLength, afterLength));
    }

    @Override
    public void setComposingText(CharSequence text, int newCursorPosition) {
        sendMessage(encoder.encodeText(Smartic_Packets.COMPOSING_TEXT, text, newCursorPosition));
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest req, int flags) {
        // Short.MAX_VALUE asks for up to 32767 characters. Null means the query got no answer in
        // time.
        CharSequence before = getTextBeforeCursor(Short.MAX_VALUE);
        if (before == null) {
            return null;
        }
        ExtractedText text = new ExtractedText();
        text.text = before;
        // The selection collapses at the end of what was returned: for "abc" both ends are 3.
        text.selectionStart = text.selectionEnd = before.length();
        return text;
    }

    @Override
    public void beginBatchEdit() {
        sendMessage(encoder.encodeInts(Smartic_Packets.BATCH_EDIT, 1));
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        Object mode = query(Smartic_Packets.CURSOR_CAPS_MODE, reqModes);
        // No answer, or an answer of another type, gives 0, meaning no caps modes.
        return mode instanceof Integer ? (Integer) mode : 0;
    }

    @Override
    public void endBatchEdit() {
        sendMessage(encoder.encodeInts(Smartic_Packets.BATCH_EDIT, 0));
    }

    @Override
    public CharSequence getTextBeforeCursor(int length) {
        return (CharSequence) query(Smartic_Packets.TEXT_BEFORE_CURSOR, length);
    }

    /** The text after the cursor, from start to end counted from the cursor. */
    @Override
    public CharSequence getTextRange(int start, int end) {
        CharSequence after = (CharSequence) query(Smartic_Packets.TEXT_AFTER_CURSOR, end);
        // For start 2, end 5 and an answer "hello", the result is "llo". A shorter answer "hi"
        // gives "".
        return after == null ? null : after.subSequence(Math.min(start, after.length()), after.length());
    }

    @Override
    public CharSequence getSelectedText(int deprecated, int flags) {
        // Only flags travels to the TV; the first argument is not used.
        return (CharSequence) query(Smartic_Packets.SELECTED_TEXT, flags);
    }

    @Override
    public void finishComposing() {
        sendMessage(encoder.encodeInts(Smartic_Packets.FINISH_COMPOSING));
    }

    /** The session opens itself when it is made. */
    @Override
    public void open() {
    }

    @Override
    public void close() {
        // isReady returns false from here on.
        connected = false;
        requestStatus();
    }
}
