/*
 * Abstract base for a device client: it holds the context and DeviceInfo it was made for, and
 * declares the editing, key, command and connection operations that each subclass carries out. The
 * static factory create() checks the device URI scheme and builds a Smartic_SocketSession, handing
 * it the EventListener and Handler. EventListener is the abstract callback type through which a
 * client reports setup, editor, voice, result and connection events, and every one of its methods
 * takes the reporting client as its first argument. The two nested exceptions each carry the
 * client they concern.
 */
package com.dralanex.android.client;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.dralanex.android.androidauth.Smartic_Result;
import com.dralanex.android.discovery.DeviceInfo;
import com.dralanex.android.remote.Smartic_SocketSession;

import java.util.Map;

/**
 * Base for device clients. Instances come from create().
 */
public abstract class Smartic_Client {
    /**
     * Set once in the constructor; toString() returns its text, so a client prints as the device
     * it targets.
     */
    protected final DeviceInfo deviceInfo;
    protected final Context context;

    /**
     * Subclasses pass in the context and device; code elsewhere gets its instances from create()
     * instead.
     */
    protected Smartic_Client(Context context, DeviceInfo deviceInfo){
        this.context=context;
        this.deviceInfo=deviceInfo;
    }

    /**
     * Only a URI whose scheme is exactly "tcp" is accepted, compared case-sensitively; any other
     * scheme, including a null one (the literal's equals returns false), throws
     * IllegalStateException with the platform SDK level in its message.
     */
    public static Smartic_Client create(Context context, DeviceInfo deviceInfo, EventListener listener, Handler handler){
        if(!"tcp".equals(deviceInfo.getUri().getScheme())){
            throw new IllegalStateException("Unsupported DeviceInfo for SDK version " + Build.VERSION.SDK_INT);
        }
        // The listener and handler are not stored in this base class; only the session receives
        // them.
        return new Smartic_SocketSession(context, deviceInfo, listener, handler);
    }

    public abstract boolean isAuthenticated();
    public abstract boolean isReady();
    public abstract boolean isActive();
    public abstract void setSelection(int a, int b);
    public abstract void setComposingMode(boolean richComposing);
    public abstract void setComposingSpan(int a, int b);
    public abstract void commitCompletion(CompletionInfo completion);
    public abstract void commitText(CharSequence text, int newCursorPosition);
    public abstract void sendKeyEvent(int key, int action);
    public abstract void sendKeyDown(int key);
    public abstract void deleteBeforeCursor(int length);
    public abstract void deleteSurroundingText(int beforeLength, int afterLength);
    public abstract void setComposingText(CharSequence text, int newCursorPosition);
    public abstract ExtractedText getExtractedText(ExtractedTextRequest req, int flags);
    public abstract void beginBatchEdit();
    public abstract int getCursorCapsMode(int reqModes);
    public abstract void endBatchEdit();
    public abstract CharSequence getTextBeforeCursor(int length);
    public abstract CharSequence getTextRange(int start, int end);
    public abstract void sendCommand(String type);
    public abstract void requestReconnect();
    public abstract void requestStatus();
    public abstract void open();
    public abstract void close();
    public abstract CharSequence getSelectedText(int deprecated, int flags);
    public abstract void finishComposing();

    @Override
    public String toString() {
        return deviceInfo.toString();
    }

    /**
     * Declared as an abstract class with only abstract methods, so any concrete listener must
     * override every one of them, even the events it ignores.
     */
    public static abstract class EventListener {
        public abstract void onSetup(Smartic_Client client);
        public abstract void onStarted(Smartic_Client client);
        public abstract void onVoiceStarted(Smartic_Client client);
        public abstract void onVoiceFormat(Smartic_Client client);
        public abstract void onDestroy(Smartic_Client client);
        public abstract void onEditorStarted(Smartic_Client client, EditorInfo info, boolean useExtractedText, ExtractedText et);
        public abstract void onResult(Smartic_Client client, Smartic_Result result);
        public abstract void onResponse(Smartic_Client client, String aRequest, Map<String, String> mHeaders, byte[] mBody);
        public abstract void onFailed(Smartic_Client client, Exception e);
        public abstract void onFlush(Smartic_Client client);
        public abstract void onCommand(Smartic_Client client, int type, Bundle data);
        public abstract void onReady(Smartic_Client client);
        public abstract void onEnabled(Smartic_Client client, boolean enabled);
        public abstract void onClosed(Smartic_Client client);
        public abstract void onConnected(Smartic_Client client);
        public abstract void onVoiceLevel(Smartic_Client client, int level);
        public abstract void onByteReceived(Smartic_Client client, int bt);
        public abstract void onStatus(Smartic_Client client, int status);
        public abstract void onCompletions(Smartic_Client client, CompletionInfo[] completions);
    }

    /**
     * A non-static inner class, so it can only be created with an enclosing client, as in
     * client.new ResponseTimeoutException(client); being a RuntimeException, it needs no throws
     * clause.
     */
    public class ResponseTimeoutException extends RuntimeException {
        /**
         * Package-private, so only code in this package can read which client timed out.
         */
        final Smartic_Client client;
        public ResponseTimeoutException(Smartic_Client client) {
            super("Wait on response timed out");
            this.client = client;
        }
    }

    /**
     * Built the same way as ResponseTimeoutException: unchecked, tied to an enclosing client, and
     * with a fixed message.
     */
    public class NotConfiguredException extends RuntimeException {
        final Smartic_Client client;
        public NotConfiguredException(Smartic_Client client) {
            super("Client not configured");
            this.client = client;
        }
    }
}
