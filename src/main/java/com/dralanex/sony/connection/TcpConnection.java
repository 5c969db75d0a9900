package com.dralanex.sony.connection;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.dralanex.android.androidauth.Smartic_Result;
import com.dralanex.android.client.Smartic_Client;
import com.dralanex.android.discovery.DeviceInfo;
import com.dralanex.sony.androidauth.ActionResult;

import java.util.Map;

/**
 * The tcp transport: the Android TV stack's client (a Sony TV runs Android TV), under the names
 * of ConnectionClient, with its events handed on to the ConnectionListener.
 */
public class TcpConnection extends ConnectionClient {
    /**
     * Every call below goes to this client.
     */
    private final Smartic_Client client;

    public TcpConnection(Context context, DeviceInfo info, final ConnectionListener listener, Handler handler) {
        super(context, info);
        // Each stack event is passed on under the listener's name, with this connection as its
        // source, e.g. onDestroy becomes onSessionEnd, onFlush becomes onStop, onClosed becomes
        // onDisconnected.
        client = Smartic_Client.create(context, info, new Smartic_Client.EventListener() {
            public void onSetup(Smartic_Client c) { listener.onStart(TcpConnection.this); }
            public void onStarted(Smartic_Client c) { listener.onSessionStart(TcpConnection.this); }
            public void onVoiceStarted(Smartic_Client c) { listener.onVoiceStarted(TcpConnection.this); }
            public void onVoiceFormat(Smartic_Client c) { listener.onVoiceFormat(TcpConnection.this); }
            public void onDestroy(Smartic_Client c) { listener.onSessionEnd(TcpConnection.this); }
            public void onEditorStarted(Smartic_Client c, EditorInfo info, boolean restarting, ExtractedText text) { listener.onEditorStarted(TcpConnection.this, info, restarting, text); }
            // Only the active flag of the stack's result is carried over.
            public void onResult(Smartic_Client c, Smartic_Result result) { listener.onResult(TcpConnection.this, new ActionResult(result.isActive())); }
            public void onResponse(Smartic_Client c, String name, Map<String, String> headers, byte[] body) { listener.onResponse(TcpConnection.this, name, headers, body); }
            public void onFailed(Smartic_Client c, Exception e) { listener.onError(TcpConnection.this, e); }
            public void onFlush(Smartic_Client c) { listener.onStop(TcpConnection.this); }
            public void onCommand(Smartic_Client c, int code, Bundle result) { listener.onCommandResponse(TcpConnection.this, code, result); }
            public void onReady(Smartic_Client c) { listener.onReady(TcpConnection.this); }
            public void onEnabled(Smartic_Client c, boolean enabled) { listener.onFlagChanged(TcpConnection.this, enabled); }
            public void onClosed(Smartic_Client c) { listener.onDisconnected(TcpConnection.this); }
            public void onConnected(Smartic_Client c) { listener.onConnected(TcpConnection.this); }
            // The voice level arrives at the listener as a signal level.
            public void onVoiceLevel(Smartic_Client c, int level) { listener.onSignalLevel(TcpConnection.this, level); }
            public void onByteReceived(Smartic_Client c, int code) { listener.onProgress(TcpConnection.this, code); }
            public void onStatus(Smartic_Client c, int status) { listener.onConnectionStateChanged(TcpConnection.this, status); }
            public void onCompletions(Smartic_Client c, CompletionInfo[] completions) { listener.onCompletions(TcpConnection.this, completions); }
        }, handler);
    }

    public int getCursorCapsMode(int reqModes) { return client.getCursorCapsMode(reqModes); }

    public ExtractedText getExtractedText(ExtractedTextRequest req, int flags) { return client.getExtractedText(req, flags); }

    public void beginBatchEdit() { client.beginBatchEdit(); }

    public void setSelection(int start, int end) { client.setSelection(start, end); }

    public void commitCompletion(CompletionInfo completion) { client.commitCompletion(completion); }

    public void commitText(CharSequence text, int newCursorPosition) { client.commitText(text, newCursorPosition); }

    public void setComposingEnabled(boolean enabled) { client.setComposingMode(enabled); }

    /**
     * Takes a length only; no flags are passed on.
     */
    public CharSequence getTextBeforeCursor(int n) { return client.getTextBeforeCursor(n); }

    public CharSequence getTextInRange(int start, int end) { return client.getTextRange(start, end); }

    public void endBatchEdit() { client.endBatchEdit(); }

    public void setComposingText(CharSequence text, int newCursorPosition) { client.setComposingText(text, newCursorPosition); }

    /**
     * Reads the range from 0 to n; flags are not passed on.
     */
    public CharSequence getTextAfterCursor(int n, int flags) { return client.getTextRange(0, n); }

    public void clearComposingText() { client.finishComposing(); }

    public void deleteTextBefore(int length) { client.deleteBeforeCursor(length); }

    /**
     * Sends a key down only; no key up follows from here.
     */
    public void sendKeyEvent(int keyEvent) { client.sendKeyDown(keyEvent); }

    public void deleteSurrounding(int beforeLength, int afterLength) { client.deleteSurroundingText(beforeLength, afterLength); }

    public void setComposingSpan(int start, int end) { client.setComposingSpan(start, end); }

    /**
     * Returns nothing; the two ints are passed on as the range.
     */
    public void getSelectedRange(int outStart, int outEnd) { client.getSelectedText(outStart, outEnd); }

    /**
     * Connected means the stack client reports itself authenticated; isActive and isReady are
     * separate states.
     */
    public boolean isConnected() { return client.isAuthenticated(); }

    public boolean isActive() { return client.isActive(); }

    /**
     * Only asks for the status; connect is what opens the client.
     */
    public void initialize() { client.requestStatus(); }

    public void reset() { client.requestReconnect(); }

    public void sendCommand(String text) { client.sendCommand(text); }

    public void disconnect() { client.close(); }

    public void connect() { client.open(); }

    public boolean isReady() { return client.isReady(); }
}
