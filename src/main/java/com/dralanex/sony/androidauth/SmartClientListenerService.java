package com.dralanex.sony.androidauth;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.dralanex.android.androidauth.Smartic_Result;
import com.dralanex.android.androidauth.ic_ClientListenerService;
import com.dralanex.android.client.Smartic_Client;
import com.dralanex.sony.connection.ConnectionClient;

import java.util.Map;

/**
 * The Sony remote's service channel (trackpad, keyboard, volume keys, voice). A Sony TV runs
 * Android TV, so this starts and binds the Android TV stack's service, which connects to the saved
 * TV and pairs by PIN, and hands the screen's calls on to it and its events back. The events name
 * no ConnectionClient (that service keeps its own client): they pass null. Stops itself on the
 * "smart.remote.KILL_SERVICE" broadcast.
 */
public class SmartClientListenerService extends Service implements RemoteInputConnection {
    /**
     * Names must match the channel's state names: getStatus converts by name, and valueOf throws
     * IllegalArgumentException for a name missing here.
     */
    public enum Status {CONNECTED, CONNECTING, DISCONNECTED, NO_CONNECTION}

    public interface ClientListener {
        void onConnectionLost(ConnectionClient client);

        void onEvent(ConnectionClient client, int state);

        void onCommand(ConnectionClient client, int code, Bundle bundle);

        void onShowIme(ConnectionClient client, EditorInfo info, boolean restarting, ExtractedText text);

        void onActionResult(ConnectionClient client, ActionResult result);

        void onError(ConnectionClient client, Exception error);

        void onResponse(ConnectionClient client, String name, Map<String, String> headers, byte[] body);

        void onStatusChanged(ConnectionClient client, boolean delayed);

        void onCompletions(ConnectionClient client, CompletionInfo[] completions);

        void onServiceShutdown();

        void onConnecting(ConnectionClient client);

        void onDisconnected(ConnectionClient client, int state);

        void onConnected(ConnectionClient client);

        void onVoiceLevel(ConnectionClient client, int level);

        void onUnavailable(ConnectionClient client);

        void onPairingRequired(ConnectionClient client);

        void onHideIme(ConnectionClient client);

        void onInputStarted(ConnectionClient client);

        void onInputStopped(ConnectionClient client);

        void onReady(ConnectionClient client);
    }

    public class ClientBinder extends Binder {
        public SmartClientListenerService getService() {
            return SmartClientListenerService.this;
        }
    }

    /**
     * Static, so it is shared by all callers: true from onCreate until onDestroy. isRunning
     * ignores its context.
     */
    private static boolean running;
    private final IBinder binder = new ClientBinder();
    private ic_ClientListenerService channel;
    private ClientListener listener;
    /**
     * The last state told to the screen; null until the first report. reportState skips a repeat
     * unless asked again.
     */
    private Status reported;
    /** Set by a start until the channel reports a state: the start's connection is under way. */
    private boolean starting;

    /**
     * While a screen is still bound, stopSelf ends only the started state; onDestroy waits for the
     * last unbind.
     */
    private final BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    private final ServiceConnection channelConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The channel runs in this process: its binder is cast to LocalBinder, which fails for
            // a binder from another process.
            channel = ((ic_ClientListenerService.LocalBinder) service).getService();
            // Listening starts before the first report, so no event falls between the two; the
            // report gives the state found at bind time.
            channel.setListener(events);
            reportState(false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // While unbound, the calls below do nothing and getStatus answers CONNECTING.
            channel = null;
        }
    };

    public static boolean isRunning(Context context) {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        IntentFilter filter = new IntentFilter("smart.remote.KILL_SERVICE");
        // The export flag exists from API 33; NOT_EXPORTED keeps other apps' broadcasts from
        // stopping the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(killReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(killReceiver, filter);
        }
        // Binding creates the channel if needed; onStartCommand also starts it so that it outlives
        // the bind.
        bindService(new Intent(this, ic_ClientListenerService.class), channelConnection, BIND_AUTO_CREATE);
    }

    /** Each start (re)connects to the saved TV unless the channel is connected to it already. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before the channel starts, so a stale DISCONNECTED or NO_CONNECTION reads as
        // CONNECTING until onSessionChanged clears it.
        starting = true;
        startService(new Intent(this, ic_ClientListenerService.class));
        // After a kill the system recreates the service and calls this again, possibly with a null
        // intent; the intent is never read.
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
        // The listener is removed before unbinding, so the channel sends no events into a
        // destroyed service.
        if (channel != null) {
            channel.setListener(null);
        }
        unbindService(channelConnection);
        // Ends the channel's started state, which onStartCommand set.
        stopService(new Intent(this, ic_ClientListenerService.class));
        if (listener != null) {
            // The screen hears of the shutdown last, after the channel is released.
            listener.onServiceShutdown();
        }
        super.onDestroy();
    }

    /**
     * There is one listener; a new one replaces the old, and null silences all events.
     */
    public void setClientListener(ClientListener listener) {
        this.listener = listener;
    }

    /** The screen is ready for events: it hears the channel's state as it is now. */
    public void onBound() {
        // again is true, so the screen hears the state even when it matches the last one reported.
        reportState(true);
    }

    /** Before the channel is bound, and after a start until the channel answers it, it counts as connecting. */
    public Status getStatus() {
        if (channel == null) {
            return Status.CONNECTING;
        }
        // Mapped by name from the channel's state; see Status.
        Status status = Status.valueOf(channel.getState().name());
        // Only the two idle states are masked; CONNECTED and CONNECTING pass through even while
        // starting.
        if (starting && (status == Status.NO_CONNECTION || status == Status.DISCONNECTED)) {
            return Status.CONNECTING;
        }
        return status;
    }

    public void setActive(boolean active) {
        if (channel != null) {
            channel.setActive(active);
        }
    }

    public void submitPin(String pin) {
        if (channel != null) {
            channel.sendPin(pin);
        }
    }

    public void cancelPairing() {
        if (channel != null) {
            channel.cancelPairing();
        }
    }

    public void disconnect() {
        if (channel != null) {
            channel.disconnect();
        }
    }

    /** Tells the screen a new state once (the screen's answer to a state may change it again). */
    private void reportState(boolean again) {
        // getStatus is read again below, so reported holds the later reading if the state changes
        // in between.
        if (listener == null || channel == null || (getStatus() == reported && !again)) {
            return;
        }
        reported = getStatus();
        switch (reported) {
            case CONNECTED:
                // CONNECTED always brings both calls, onConnected first.
                listener.onConnected(null);
                listener.onReady(null);
                break;
            case CONNECTING:
                listener.onConnecting(null);
                break;
            case DISCONNECTED:
                // The state argument is always 0.
                listener.onDisconnected(null, 0);
                break;
            case NO_CONNECTION:
                listener.onConnectionLost(null);
                break;
        }
    }

    private final ic_ClientListenerService.Listener events = new ic_ClientListenerService.Listener() {
        @Override
        public void onServiceStopped() {
            // The channel stopped on its own: input is dropped and getStatus answers CONNECTING
            // from here on.
            channel = null;
            if (listener != null) {
                listener.onServiceShutdown();
            }
        }

        @Override
        public void onSessionChanged(Smartic_Client session) {
            // The first session change answers the start, so connecting is no longer assumed.
            starting = false;
            // CONNECTED is reported through onConnected, not here.
            if (getStatus() != Status.CONNECTED) {
                reportState(false);
            }
        }

        @Override
        public void onConnected(Smartic_Client session) {
            reportState(false);
        }

        @Override
        public void onConnectFailed(Smartic_Client session) {
            if (listener != null) {
                listener.onUnavailable(null);
            }
        }

        @Override
        public void onPairingRequired(Smartic_Client session) {
            if (listener != null) {
                listener.onPairingRequired(null);
            }
        }

        @Override
        public void onStartInput(Smartic_Client session, EditorInfo info, boolean restarting, ExtractedText text) {
            if (listener != null) {
                listener.onShowIme(null, info, restarting, text);
            }
        }

        @Override
        public void onHideIme(Smartic_Client session) {
            if (listener != null) {
                listener.onHideIme(null);
            }
        }

        @Override
        public void onCompletions(Smartic_Client session, CompletionInfo[] completions) {
            if (listener != null) {
                listener.onCompletions(null, completions);
            }
        }

        @Override
        public void onSessionState(Smartic_Client session, Smartic_Result result) {
            if (listener != null) {
                // Only the active flag of the result is carried over.
                listener.onActionResult(null, new ActionResult(result.isActive()));
            }
        }

        @Override
        public void onVoiceLevel(Smartic_Client session, int level) {
            if (listener != null) {
                listener.onVoiceLevel(null, level);
            }
        }

        @Override
        public void onVoiceStarted(Smartic_Client session) {
            if (listener != null) {
                listener.onInputStarted(null);
            }
        }

        @Override
        public void onVoiceStopped(Smartic_Client session) {
            if (listener != null) {
                listener.onInputStopped(null);
            }
        }

        @Override
        public void onEvent(Smartic_Client session, int type, Bundle data) {
            if (listener != null) {
                listener.onCommand(null, type, data);
            }
        }

        @Override
        public void onCodeReceived(Smartic_Client session, int code) {
            if (listener != null) {
                listener.onEvent(null, code);
            }
        }

        @Override
        public void onException(Smartic_Client session, Exception e) {
            if (listener != null) {
                listener.onError(null, e);
            }
        }

        @Override
        public void onData(Smartic_Client session, String type, Map<String, String> headers, byte[] data) {
            if (listener != null) {
                listener.onResponse(null, type, headers, data);
            }
        }

        @Override
        public void onPlaybackChanged(Smartic_Client session, boolean playing) {
            if (listener != null) {
                // The playing state is passed as the listener's flag.
                listener.onStatusChanged(null, playing);
            }
        }

        // Ignored: the screen learns the state only through onSessionChanged, onConnected and
        // onServiceStopped.
        @Override
        public void onSessionUpdated(Smartic_Client session) {
        }

        @Override
        public void onSessionError(Smartic_Client session, int status) {
        }

        @Override
        public void onDisconnected(Smartic_Client session) {
        }
    };

    // The screen's input, handed on to the channel while it is bound.

    public void sendKeyEvent(int keyCode, int action) {
        // Keys pressed while unbound are dropped.
        if (channel != null) {
            channel.sendKeyEvent(keyCode, action);
        }
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        // null while unbound, meaning no text is available.
        return channel == null ? null : channel.getExtractedText(request, flags);
    }

    @Override
    public CharSequence getTextBeforeCursor(int length, int flags) {
        return channel == null ? null : channel.getTextBeforeCursor(length, flags);
    }

    @Override
    public CharSequence getSelectedText(int flags) {
        return channel == null ? null : channel.getSelectedText(flags);
    }

    @Override
    public CharSequence getTextAfterCursor(int length, int flags) {
        return channel == null ? null : channel.getTextAfterCursor(length, flags);
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        // 0 while unbound: no caps mode is asked for.
        return channel == null ? 0 : channel.getCursorCapsMode(reqModes);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (channel == null) {
            return false;
        }
        // true means handed on to the channel, not that the TV applied the change; the other edit
        // calls below work the same way.
        channel.deleteSurroundingText(beforeLength, afterLength);
        return true;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        if (channel == null) {
            return false;
        }
        channel.setComposingText(text, newCursorPosition);
        return true;
    }

    @Override
    public boolean setSelection(int start, int end) {
        if (channel == null) {
            return false;
        }
        channel.setSelection(start, end);
        return true;
    }

    /** The channel has no context menu actions (cut, paste): none is done. */
    @Override
    public boolean performContextMenuAction(int id) {
        return false;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (channel == null) {
            return false;
        }
        channel.commitText(text, newCursorPosition);
        return true;
    }

    @Override
    public boolean commitCompletion(CompletionInfo completion) {
        if (channel == null) {
            return false;
        }
        channel.commitCompletion(completion);
        return true;
    }

    @Override
    public boolean finishComposingText() {
        if (channel == null) {
            return false;
        }
        channel.finishComposingText();
        return true;
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        if (channel == null) {
            return false;
        }
        channel.setComposingRegion(start, end);
        return true;
    }

    /** No meta key state is kept on the phone's side: none is cleared. */
    @Override
    public boolean clearMetaKeyStates(int states) {
        return false;
    }

    @Override
    public void beginBatchEdit() {
        if (channel != null) {
            channel.beginBatchEdit();
        }
    }

    @Override
    public void endBatchEdit() {
        if (channel != null) {
            channel.endBatchEdit();
        }
    }

    /** The TV's editor state comes with onShowIme; the phone keeps none of its own. */
    @Override
    public boolean isComposing() {
        return false;
    }

    @Override
    public boolean isInputActive() {
        // Input counts as active only while CONNECTED; CONNECTING does not.
        return getStatus() == Status.CONNECTED;
    }

    @Override
    public boolean isTextEditor() {
        return false;
    }

    @Override
    public void onSelectionChanged(int start, int end) {
        // A selection made on the phone is sent to the TV; whether it was handed on is not
        // reported.
        setSelection(start, end);
    }

    @Override
    public void performEditorAction(int editorAction) {
        if (channel != null) {
            channel.performEditorAction(editorAction);
        }
    }

    @Override
    public void requestCursorUpdates(int cursorUpdateMode) {
        if (channel != null) {
            channel.requestCursorUpdates(cursorUpdateMode);
        }
    }

    @Override
    public void startVoiceInput() {
        if (channel != null) {
            channel.startVoiceInput();
        }
    }

    @Override
    public void stopVoiceInput() {
        if (channel != null) {
            channel.stopVoiceInput();
        }
    }

    @Override
    public boolean isVoiceInputActive() {
        // false while unbound.
        return channel != null && channel.isVoiceInputActive();
    }
}
