package com.dralanex.android.androidauth;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.dralanex.android.client.Smartic_Client;
import com.dralanex.android.client.Smartic_DataStoreTask;
import com.dralanex.android.data.ic_DataStore;
import com.dralanex.android.discovery.DeviceInfo;
import com.dralanex.android.remote.Smartic_Session;
import com.dralanex.android.storage.Smartic_DeviceStore;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

/**
 * Keeps the connection to the saved Android TV: connects when started, pairs by PIN when the TV
 * does not know this phone yet, and passes the remote screen's input on. Stops itself on the
 * "smart.android.KILL_SERVICE" broadcast.
 */
public class ic_ClientListenerService extends Service implements Smartic_InputController {
    private static final String TAG = "AtvRemote.Service";
    /**
     * Static, so it covers the single service in this process. Set in onCreate and cleared in
     * onDestroy.
     */
    private static boolean running;

    public enum State {CONNECTED, CONNECTING, DISCONNECTED, NO_CONNECTION}

    /** What the remote screen hears from the service; each call names the session. */
    public interface Listener {
        void onServiceStopped();

        void onStartInput(Smartic_Client session, EditorInfo info, boolean restarting, ExtractedText text);

        void onSessionState(Smartic_Client session, Smartic_Result result);

        void onCompletions(Smartic_Client session, CompletionInfo[] completions);

        /** The voice level, 0 to 100. */
        void onVoiceLevel(Smartic_Client session, int level);

        void onConnectFailed(Smartic_Client session);

        void onSessionUpdated(Smartic_Client session);

        void onSessionError(Smartic_Client session, int status);

        void onSessionChanged(Smartic_Client session);

        void onCodeReceived(Smartic_Client session, int code);

        void onDisconnected(Smartic_Client session);

        void onPairingRequired(Smartic_Client session);

        void onHideIme(Smartic_Client session);

        /** Voice input started. */
        void onVoiceStarted(Smartic_Client session);

        void onEvent(Smartic_Client session, int type, Bundle data);

        void onException(Smartic_Client session, Exception e);

        void onData(Smartic_Client session, String type, Map<String, String> headers, byte[] data);

        /** Voice input stopped. */
        void onVoiceStopped(Smartic_Client session);

        void onPlaybackChanged(Smartic_Client session, boolean playing);

        void onConnected(Smartic_Client session);
    }

    public class LocalBinder extends Binder {
        public ic_ClientListenerService getService() {
            return ic_ClientListenerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Listener calls, state changes and session callbacks run on the main thread. Pairing work
     * posts back through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs pairing steps in the order they are queued, so a sendPin never
     * overtakes the startPairing it answers.
     */
    private final ExecutorService pairingThread = Executors.newSingleThreadExecutor();
    private Listener listener;
    private State state = State.NO_CONNECTION;
    private Smartic_Session session;
    private DeviceInfo device;
    private ic_DataStore store;
    /**
     * Volatile, because the main thread writes it and the pairing thread reads and clears it.
     */
    private volatile SSLSocket pairing;
    private boolean voiceActive;

    private final BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    public static boolean isServiceRunning(Context context) {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        IntentFilter filter = new IntentFilter("smart.android.KILL_SERVICE");
        // From API 33, a receiver registered at runtime must say whether other apps may reach it.
        // This one is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(killReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(killReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connect();
        // If the system kills the service, it starts it again, and this method then connects anew.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        running = false;
        unregisterReceiver(killReceiver);
        closeSession();
        closePairing();
        pairingThread.shutdown();
        if (listener != null) {
            listener.onServiceStopped();
        }
        super.onDestroy();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public State getState() {
        return state;
    }

    /**
     * Ignored unless connected. Nothing is kept for later.
     */
    public void setActive(boolean active) {
        if (state == State.CONNECTED) {
            session.setActive(active);
        }
    }

    /** Connects to the saved TV unless already connected or connecting to it. */
    private void connect() {
        DeviceInfo saved = Smartic_DeviceStore.getSavedDevice(this);
        if (saved == null) {
            setState(State.NO_CONNECTION);
            return;
        }
        // A repeated start for the same TV keeps the connection that exists or is being made.
        if (session != null && saved.equals(device) && (state == State.CONNECTED || state == State.CONNECTING)) {
            return;
        }
        // The old session is closed first, so its late callbacks fail the client == session
        // checks.
        closeSession();
        device = saved;
        session = (Smartic_Session) Smartic_Client.create(this, saved, events, handler);
        setState(State.CONNECTING);
    }

    /** Ends the connection or the pairing; after a failed connection there is nothing to end. */
    public void disconnect() {
        // Read before closing, because closing clears both fields. DISCONNECTED is reported only
        // if something was open.
        boolean open = session != null || pairing != null;
        closeSession();
        closePairing();
        if (open) {
            setState(State.DISCONNECTED);
        }
    }

    private void closeSession() {
        if (session != null) {
            session.close();
            session = null;
        }
        // Voice state belongs to the session and ends with it.
        voiceActive = false;
    }

    private void setState(State state) {
        this.state = state;
        if (listener != null) {
            // Reports the session as it is now, which is null once it is closed.
            listener.onSessionChanged(session);
        }
    }

    /** Asks the TV for a PIN on its pairing port (the remote port + 1), then asks the user for it. */
    private void startPairing() {
        final InetAddress host;
        try {
            // A name that cannot be resolved ends the attempt as a failed connection.
            host = InetAddress.getByName(device.getUri().getHost());
        } catch (java.net.UnknownHostException e) {
            connectFailed();
            return;
        }
        // Example: a remote port of 5000 gives a pairing port of 5001.
        final int port = device.getUri().getPort() + 1;
        // Remembers the session that needed pairing, so a result that arrives after that session
        // is gone is dropped.
        final Smartic_Session refused = session;
        pairingThread.execute(new Runnable() {
            public void run() {
                try {
                    // the key the connection uses (Smartic_SocketSession's task made it)
                    store = Smartic_DataStoreTask.shared(ic_ClientListenerService.this);
                    // Network work, so it runs on the pairing thread. The socket stays open for
                    // the PIN.
                    final SSLSocket socket = store.startPairing(host, port, Build.MANUFACTURER + " " + Build.MODEL);
                    handler.post(new Runnable() {
                        public void run() {
                            // cancelled, disconnected or stopped meanwhile: the pairing ends
                            if (session == null || session != refused) {
                                closePairing(socket);
                                return;
                            }
                            // The socket is kept only now, on the main thread, for sendPin.
                            pairing = socket;
                            if (listener != null) {
                                listener.onPairingRequired(session);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "Pairing failed", e);
                    handler.post(new Runnable() {
                        public void run() {
                            // Failing to reach the pairing port ends the connection attempt.
                            connectFailed();
                        }
                    });
                }
            }
        });
    }

    public void sendPin(final String pin) {
        pairingThread.execute(new Runnable() {
            public void run() {
                boolean paired = false;
                try {
                    // With no pairing socket open, for example after cancelPairing, the PIN counts
                    // as wrong.
                    paired = pairing != null && store.finishPairing(pairing, pin);
                } catch (Exception e) {
                    Log.e(TAG, "Pairing failed", e);
                }
                // finishPairing closes the socket on every path, so it is not kept.
                pairing = null;
                final boolean connectAgain = paired;
                handler.post(new Runnable() {
                    public void run() {
                        // closeSession comes first. Otherwise connect would keep the refused
                        // session, which is still CONNECTING to the same TV.
                        if (connectAgain) {
                            closeSession();
                            connect();
                        } else {
                            // A wrong or refused PIN asks the TV for a new one on a new pairing
                            // connection. The refused session is still current, so the result is
                            // not dropped.
                            startPairing();
                        }
                    }
                });
            }
        });
    }

    /** The user gives up pairing: the refused connection ends. */
    public void cancelPairing() {
        // The socket is closed first. A startPairing that is still running then finds the session
        // gone and closes its own socket.
        closePairing();
        connectFailed();
    }

    private void closePairing() {
        // Cleared before closing, so the pairing thread no longer sees this socket.
        SSLSocket socket = pairing;
        pairing = null;
        closePairing(socket);
    }

    private void closePairing(SSLSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (java.io.IOException e) {
                Log.w(TAG, "Closing the pairing connection", e);
            }
        }
    }

    private void connectFailed() {
        // Read before closeSession clears it, so the listener learns which session failed.
        Smartic_Client failed = session;
        closeSession();
        setState(State.NO_CONNECTION);
        if (listener != null) {
            listener.onConnectFailed(failed);
        }
    }

    private final Smartic_Client.EventListener events = new Smartic_Client.EventListener() {
        // Ignores callbacks from a session that has been replaced or closed, and callbacks with no
        // listener to receive them.
        private boolean current(Smartic_Client client) {
            return client == session && listener != null;
        }

        @Override
        public void onConnected(Smartic_Client client) {
            if (client != session) {
                return;
            }
            // Sets the field directly so the listener hears onConnected before onSessionChanged.
            state = State.CONNECTED;
            if (listener != null) {
                listener.onConnected(client);
                listener.onSessionChanged(client);
            }
        }

        /** The TLS connection failed: a TV that refuses this phone, or is refused, needs pairing. */
        @Override
        public void onFailed(Smartic_Client client, Exception e) {
            if (client != session) {
                return;
            }
            // Any other failure, such as an unreachable TV, goes straight to NO_CONNECTION.
            if (e instanceof SSLException) {
                startPairing();
            } else {
                connectFailed();
            }
        }

        @Override
        public void onClosed(Smartic_Client client) {
            // A close of the current session ends in NO_CONNECTION and onConnectFailed.
            if (client == session) {
                connectFailed();
            }
        }

        @Override
        public void onEditorStarted(Smartic_Client client, EditorInfo info, boolean restarting, ExtractedText text) {
            if (current(client)) {
                listener.onStartInput(client, info, restarting, text);
            }
        }

        @Override
        public void onEnabled(Smartic_Client client, boolean enabled) {
            // Only hiding is passed on. Showing arrives through onEditorStarted.
            if (current(client) && !enabled) {
                listener.onHideIme(client);
            }
        }

        @Override
        public void onVoiceStarted(Smartic_Client client) {
            if (current(client)) {
                listener.onVoiceStarted(client);
            }
        }

        @Override
        public void onVoiceLevel(Smartic_Client client, int level) {
            if (current(client)) {
                listener.onVoiceLevel(client, level);
            }
        }

        @Override
        public void onCompletions(Smartic_Client client, CompletionInfo[] completions) {
            if (current(client)) {
                listener.onCompletions(client, completions);
            }
        }

        @Override
        public void onResult(Smartic_Client client, Smartic_Result result) {
            if (current(client)) {
                listener.onSessionState(client, result);
            }
        }

        @Override
        public void onResponse(Smartic_Client client, String request, Map<String, String> headers, byte[] body) {
            if (current(client)) {
                listener.onData(client, request, headers, body);
            }
        }

        @Override
        public void onCommand(Smartic_Client client, int type, Bundle data) {
            if (current(client)) {
                listener.onEvent(client, type, data);
            }
        }

        @Override
        public void onByteReceived(Smartic_Client client, int code) {
            if (current(client)) {
                listener.onCodeReceived(client, code);
            }
        }

        @Override
        public void onSetup(Smartic_Client client) {
        }

        @Override
        public void onStarted(Smartic_Client client) {
        }

        @Override
        public void onVoiceFormat(Smartic_Client client) {
        }

        @Override
        public void onDestroy(Smartic_Client client) {
        }

        @Override
        public void onFlush(Smartic_Client client) {
        }

        @Override
        public void onReady(Smartic_Client client) {
        }

        @Override
        public void onStatus(Smartic_Client client, int status) {
        }
    };

    // The remote screen's input, passed on while connected.

    @Override
    public void sendKeyEvent(int keyCode, int action) {
        if (state == State.CONNECTED) {
            session.sendKeyEvent(keyCode, action);
        }
    }

    @Override
    public void setComposingRegion(int start, int end) {
        if (state == State.CONNECTED) {
            session.setComposingSpan(start, end);
        }
    }

    @Override
    public void setComposingText(CharSequence text, int newCursorPosition) {
        if (state == State.CONNECTED) {
            session.setComposingText(text, newCursorPosition);
        }
    }

    @Override
    public void setSelection(int start, int end) {
        if (state == State.CONNECTED) {
            session.setSelection(start, end);
        }
    }

    @Override
    public void deleteSurroundingText(int beforeLength, int afterLength) {
        if (state == State.CONNECTED) {
            session.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    @Override
    public void finishComposingText() {
        if (state == State.CONNECTED) {
            session.finishComposing();
        }
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        // 0 asks for no caps mode.
        return state == State.CONNECTED ? session.getCursorCapsMode(reqModes) : 0;
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        return state == State.CONNECTED ? session.getExtractedText(request, flags) : null;
    }

    @Override
    public void commitText(CharSequence text, int newCursorPosition) {
        if (state == State.CONNECTED) {
            session.commitText(text, newCursorPosition);
        }
    }

    @Override
    public void commitCompletion(CompletionInfo completion) {
        if (state == State.CONNECTED) {
            session.commitCompletion(completion);
        }
    }

    @Override
    public CharSequence getSelectedText(int flags) {
        return state == State.CONNECTED ? session.getSelectedText(0, flags) : null;
    }

    @Override
    public CharSequence getTextAfterCursor(int length, int flags) {
        return state == State.CONNECTED ? session.getTextRange(0, length) : null;
    }

    @Override
    public CharSequence getTextBeforeCursor(int length, int flags) {
        return state == State.CONNECTED ? session.getTextBeforeCursor(length) : null;
    }

    @Override
    public void beginBatchEdit() {
        if (state == State.CONNECTED) {
            session.beginBatchEdit();
        }
    }

    @Override
    public void endBatchEdit() {
        if (state == State.CONNECTED) {
            session.endBatchEdit();
        }
    }

    @Override
    public void performEditorAction(int editorAction) {
        if (state == State.CONNECTED) {
            session.performEditorAction(editorAction);
        }
    }

    @Override
    public void requestCursorUpdates(int cursorUpdateMode) {
        // The TV sends no cursor updates.
    }

    @Override
    public void startVoiceInput() {
        if (state == State.CONNECTED) {
            // Set before the request, so isVoiceInputActive is true at once.
            voiceActive = true;
            session.requestVoice(true);
        }
    }

    @Override
    public void stopVoiceInput() {
        // A stop is sent only after a start on this session. closeSession clears the flag.
        if (state == State.CONNECTED && voiceActive) {
            voiceActive = false;
            session.requestVoice(false);
        }
    }

    @Override
    public boolean isVoiceInputActive() {
        return voiceActive;
    }
}
