package com.dralanex.sony.activities;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputContentInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.universal.remote.ads.AdsManager;
import com.dralanex.R;
import com.dralanex.sony.androidauth.ActionResult;
import com.dralanex.sony.androidauth.RemoteCallback;
import com.dralanex.sony.androidauth.RemoteInputConnection;
import com.dralanex.sony.androidauth.SmartClientListenerService;
import com.dralanex.sony.androidauth.SmartImeInterceptView;
import com.dralanex.sony.androidauth.SmartTrackpadView;
import com.dralanex.sony.remote.SmartRemoteKey;
import com.dralanex.sony.remote.SmartMagicPacketSender;
import com.dralanex.sony.connection.ConnectionClient;
import com.dralanex.android.discovery.DeviceInfo;
import com.dralanex.sony.setup.SmartConnectionFragment;
import com.dralanex.sony.setup.SmartHubListFragment;
import com.dralanex.sony.setup.SmartPinDialogFragment;
import com.dralanex.sony.device.DeviceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteActivity_Sony extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, RemoteCallback, SmartHubListFragment.HubSelectionListener, SmartPinDialogFragment.PairingListener {
    // Connection states reported by getConnectionState()
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_DISCONNECTED = 3;
    private static final int STATE_NO_CONNECTION = 4;
    private static final int STATE_SERVICE_STARTING = 5;
    private static final int STATE_SERVICE_BOUND = 6;
    /**
     * STATE_IDLE is the starting value of connectionState and the fallback whenever the bound
     * service is gone or reports a status that getConnectionState does not match.
     */
    private static final int STATE_IDLE = 7;

    /**
     * Set from DeviceManager in onDeviceConnected; the host of its URI becomes deviceAddress.
     */
    public static DeviceInfo connectedDevice;
    private SmartImeInterceptView imeInterceptView;

    View fragmentContainer;
    SmartTrackpadView trackpad;
    TextView hintView;
    private View interceptContainer;
    int lastTextLength;
    CharSequence actionBarTitle;
    EditorInfo editorInfo;
    ExtractedText extractedText;
    View snackbarAnchor;
    Dialog pairingDialog;
    /**
     * readPrefs and writePrefs both point at the default shared preferences and are reassigned on
     * every loadPref and savePref call; being static, they outlive a single activity instance.
     */
    public static SharedPreferences readPrefs;
    public static SharedPreferences writePrefs;
    /**
     * Session cookie attached to every key request by sendSoapRequest; onDeviceConnected loads it
     * from preferences and registerClient replaces it with the name=value part of the TV's
     * Set-Cookie header.
     */
    public static String cookie;
    /**
     * Host part of the chosen device's URI, used to build every http endpoint in this class.
     */
    public static String deviceAddress;
    String[] storagePermissions;
    int permissionResult;
    List<String> missingPermissions;
    /**
     * Read from the TV by fetchMacAddress and stored under the MacAddress preference; sendWakeUp
     * sends its magic packet to this address.
     */
    public static String macAddress;
    Handler mainHandler;
    EditText pinInput;
    View bar2Layout;
    View mouseLayout;
    View mainLayout;
    View leftLayout;
    View rightLayout;
    View circleLayout;
    View dialpadToggleButton;
    View mouseToggleButton;
    LinearLayout dialpadLayout;
    public View okUpButton;
    public View okLeftButton;
    public View okRightButton;
    public View backButton;
    public View okDownButton;
    /**
     * Static, so the power button's alternation between PowerOff and WakeUp carries over to a new
     * instance of this activity.
     */
    public static int powerToggleCount;
    public View[] numberButtons = new View[10];
    public View buttonHome;
    public View buttonInput;
    public View channelUpButton;
    public View channelDownButton;
    public View powerButton;
    public View okButton;
    public CheckBox muteCheckBox;
    public View volumeUpButton;
    public View volumeDownButton;
    public View playButton;
    public View nextButton;
    public View previousButton;
    public View rewindButton;
    public View forwardButton;
    public View allAppsButton;
    public View keyboardButton;
    /**
     * Starts false, so the first press of the play button sends Pause and each later press
     * alternates between Play and Pause.
     */
    boolean playing = false;
    Intent serviceIntent = null;
    SmartClientListenerService clientService = null;
    /**
     * Only STATE_SERVICE_STARTING, STATE_SERVICE_BOUND and STATE_IDLE are ever stored here; the
     * connected, connecting, disconnected and no-connection values come straight from the service
     * in getConnectionState.
     */
    int connectionState = STATE_IDLE;

    boolean serviceBound = false;
    /**
     * True from the service's onReady until the connection is lost, the service disconnects or is
     * unavailable, or the state handling ends the session; hardware key forwarding and service
     * activation both check it.
     */
    boolean sessionActive = false;
    /**
     * Switches the bound service between active and inactive. Every scheduling call first removes
     * pending messages, so only the latest request wins: onPause queues a deactivation one second
     * out, and a resume within that second replaces it with an immediate activation. Both cases do
     * nothing without a bound service or a live session. The no-argument Handler uses the looper
     * of the thread that creates the activity.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECTED:
                    if (clientService == null || !sessionActive) {
                        break;
                    }
                    clientService.setActive(true);
                    break;
                case MSG_DELAYED:
                    if (clientService == null || !sessionActive) {
                        break;
                    }
                    clientService.setActive(false);
                    break;
            }
        }
    };
    /**
     * True between onResume and onPause; service callbacks use it to decide whether UI such as the
     * PIN dialog may be shown.
     */
    boolean resumed = false;
    /**
     * Source of the editor info and extracted text for the keyboard overlay; showRemoteScreen sets
     * it to this activity and onDestroy clears it, so setImeActive(true) relies on
     * showRemoteScreen having run first.
     */
    RemoteCallback inputTarget = null;
    SmartConnectionFragment connectingFragment = null;
    SmartPinDialogFragment reconnectFragment = null;
    /**
     * The dialog fragment last shown through showFragment, or whatever R.id.content held at
     * creation; the instanceof checks throughout this class use it to avoid showing the same
     * screen twice.
     */
    Fragment currentFragment;
    /**
     * Last state passed on by refreshConnectionState. Zero matches no state constant, so resetting
     * it in onResume makes the next refresh always dispatch.
     */
    int lastConnectionState = 0;
    /**
     * Whether the keyboard overlay is meant to be open; toggleIme flips it.
     */
    boolean imeActive = false;
    int mediaKeyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
    RemoteInputConnection inputConnection = null;

    /**
     * Set by the first back press and cleared ten seconds later; a second press inside that window
     * leaves the screen.
     */
    boolean backPressedOnce = false;
    int idleTicks = 0;
    private View.OnClickListener storagePermissionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestStoragePermissions();
        }
    };
    private View.OnClickListener appsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(RemoteActivity_Sony.this, AppsListSony.class));
        }
    };
    private static final int MSG_CONNECTED = 1;
    private static final int MSG_DELAYED = 2;
    /**
     * Switches between the number pad, shown with the main layout and both side columns, and the
     * direction circle; the trackpad layout is hidden either way.
     */
    private View.OnClickListener dialpadToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (dialpadLayout.getVisibility() == View.VISIBLE) {
                dialpadLayout.setVisibility(View.GONE);
                circleLayout.setVisibility(View.VISIBLE);
                mouseLayout.setVisibility(View.GONE);
            } else {
                mainLayout.setVisibility(View.VISIBLE);
                dialpadLayout.setVisibility(View.VISIBLE);
                circleLayout.setVisibility(View.GONE);
                mouseLayout.setVisibility(View.GONE);
                leftLayout.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);
            }
            if (mouseLayout.getVisibility() == View.VISIBLE) {
                mainLayout.setVisibility(View.VISIBLE);
                dialpadLayout.setVisibility(View.VISIBLE);
                mouseLayout.setVisibility(View.GONE);
            }

        }
    };
    private View.OnClickListener inputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendKey(SmartRemoteKey.Input);
        }
    };
    private View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!muteCheckBox.isChecked() && muteCheckBox.isChecked()) {
                return;
            }
            sendKey(SmartRemoteKey.Mute);
        }
    };
    /**
     * Sends a key once per press (on the touch down), as a key button does.
     */
    private View.OnTouchListener volumeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Every action other than ACTION_DOWN returns false and is left to the button's normal
            // touch handling, so one key goes out per press and holding the button does not repeat
            // it.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (view.getId() == R.id.volume_DOWN) {
                sendKey(SmartRemoteKey.VolumeDown);
                return true;
            } else if (view.getId() == R.id.volume_UP) {
                sendKey(SmartRemoteKey.VolumeUp);
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (playing) {
                sendKey(SmartRemoteKey.Play);
                playing = false;
            } else {
                sendKey(SmartRemoteKey.Pause);
                playing = true;
            }
        }
    };
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendKey(SmartRemoteKey.Next);
        }
    };
    private View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendKey(SmartRemoteKey.Prev);
        }
    };
    private View.OnClickListener rewindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendKey(SmartRemoteKey.Rewind);
        }
    };
    private View.OnClickListener forwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendKey(SmartRemoteKey.Forward);
        }
    };
    private SmartHubListFragment deviceSelectFragment = null;
    /**
     * Reacts to connectivity broadcasts. When the network is back, no session is connected and no
     * device is chosen, the current state is handled again so the screen matches it; any other
     * broadcast action counts as not connected and is ignored.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            boolean connected;

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(data.getAction())) {
                connected = !data.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            } else {
                connected = false;
            }

            if (connected && (getConnectionState() != STATE_CONNECTED) &&
                    !isDeviceSelected()) {
                onConnectionStateChanged(getConnectionState());
            }
        }
    };
    /**
     * Binding callbacks. On connect the listener is attached and the state becomes
     * STATE_SERVICE_BOUND before the refresh, so getConnectionState starts reading the service's
     * own status; onBound is called only after that. On disconnect the input connection is
     * dropped, so trackpad and keyboard input stop being forwarded.
     */
    private ServiceConnection clientConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            clientService = ((SmartClientListenerService.ClientBinder) service).getService();
            clientService.setClientListener(clientListener);
            serviceBound = true;
            connectionState = STATE_SERVICE_BOUND;
            setInputConnection(clientService);

            refreshConnectionState();
            notifyClientService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            clientService = null;
            serviceBound = false;

            connectionState = STATE_IDLE;
            setInputConnection(null);
            refreshConnectionState();
        }
    };
    /**
     * Starts or binds the service and shows the connection dialog before swapping layouts, because
     * trackpad input goes through the service rather than through key requests. Each press toggles
     * between the trackpad layout and the direction circle.
     */
    private View.OnClickListener mouseToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            connectService();
            showConnectingFragment(false);
            if (mouseLayout.getVisibility() == View.VISIBLE) {
                dialpadLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                circleLayout.setVisibility(View.VISIBLE);
                mouseLayout.setVisibility(View.GONE);
            } else {
                mouseLayout.setVisibility(View.VISIBLE);
                dialpadLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
            }

        }
    };
    /**
     * Bridges the local keyboard field to the remote input connection. Each forwarding method
     * returns false when no input connection is set and true once the call is passed on. Calls
     * with no remote counterpart here, such as meta states, content, corrections, code-point
     * deletes, private commands and fullscreen reports, always return false.
     */
    private final SmartImeInterceptView.ImeInterceptor imeInterceptor = new SmartImeInterceptView.ImeInterceptor() {
        @Override
        public boolean beginBatchEdit() {
            if (inputConnection == null) {
                return false;
            }

            inputConnection.beginBatchEdit();
            return true;
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
            return false;
        }

        @Override
        public void closeConnection() {
            // no-op
        }

        @Override
        public boolean commitCompletion(CompletionInfo text) {
            if (inputConnection == null) {
                return false;
            }

            inputConnection.commitCompletion(text);
            return true;
        }

        @Override
        public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
            return false;
        }

        @Override
        public boolean commitCorrection(CorrectionInfo correctionInfo) {
            return false;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            if (inputConnection == null) {
                return false;
            }

            inputConnection.commitText(text, newCursorPosition);
            return true;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            if (inputConnection == null) {
                return false;
            }

            inputConnection.deleteSurroundingText(beforeLength, afterLength);
            return true;
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            return false;
        }

        @Override
        public boolean endBatchEdit() {
            if (inputConnection == null) {
                return false;
            }

            inputConnection.endBatchEdit();
            return true;
        }

        @Override
        public boolean finishComposingText() {
            if (inputConnection == null) {
                return false;
            }

            inputConnection.finishComposingText();
            return true;
        }

        @Override
        public int getCursorCapsMode(int reqModes) {
            if (inputConnection != null) {
                return inputConnection.getCursorCapsMode(reqModes);
            }
            return 0;
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest extractedTextRequest, int hintMaxChars) {
            if (inputConnection != null) {
                return inputConnection.getExtractedText(extractedTextRequest, hintMaxChars);
            }
            return null;
        }

        @Override
        public Handler getHandler() {
            return null;
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            if (inputConnection != null) {
                return inputConnection.getSelectedText(flags);
            }
            return null;
        }

        @Override
        public CharSequence getTextAfterCursor(int charCount, int flags) {
            if (inputConnection != null) {
                return inputConnection.getTextAfterCursor(charCount, flags);
            }
            return null;
        }

        @Override
        public CharSequence getTextBeforeCursor(int charCount, int flags) {
            if (inputConnection != null) {
                return inputConnection.getTextBeforeCursor(charCount, flags);
            }
            return null;
        }

        @Override
        public boolean performContextMenuAction(int id) {
            if (imeInterceptView == null) {
                return false;
            }

            // For cut and paste the whole local text is resent: a composing region starting at 0
            // is marked, replaced with the field's current text and committed, and the local
            // cursor then moves to the end, so the remote field holds the same text as the local
            // one.
            if (id == android.R.id.cut || id == android.R.id.paste) {
                setComposingRegion(0, 99999);
                setComposingText(imeInterceptView.getText(), 99999);
                finishComposingText();

                imeInterceptView.setSelection(imeInterceptView.getText().length());

                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean performEditorAction(int actionCode) {
            if (inputConnection == null) {
                return false;
            }

            inputConnection.performEditorAction(actionCode);
            return true;
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            return false;
        }

        @Override
        public boolean reportFullscreenMode(boolean enabled) {
            return false;
        }

        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode) {
            if (inputConnection == null) {
                return false;
            }

            inputConnection.requestCursorUpdates(cursorUpdateMode);
            return true;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent keyEvent) {
            // The back key is never forwarded and stays with the phone. Only the key code and
            // action reach the remote side; meta state and repeat count are dropped.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return false;
            } else if (inputConnection == null) {
                return false;
            }

            int keyId = keyEvent.getKeyCode();
            int keyAction = keyEvent.getAction();

            inputConnection.sendKeyEvent(keyId, keyAction);
            return true;
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            if (inputConnection == null) {
                return false;
            }

            inputConnection.setComposingRegion(start, end);
            return true;
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            if (inputConnection == null) {
                return false;
            }

            inputConnection.setComposingText(text, newCursorPosition);
            return true;
        }

        @Override
        public boolean setSelection(int start, int end) {
            if (inputConnection == null) {
                return false;
            }

            inputConnection.setSelection(start, end);
            return true;
        }
    };
    /**
     * Service events. Connection callbacks update sessionActive and refresh the state, input
     * callbacks open or close the keyboard overlay and pass completions on, and pairing requests
     * show the PIN dialog only while the activity is resumed.
     */
    private final SmartClientListenerService.ClientListener clientListener = new SmartClientListenerService.ClientListener() {
        private boolean eventReported = false;

        @Override
        public void onConnectionLost(ConnectionClient client) {
            sessionActive = false;
            refreshConnectionState();
        }

        @Override
        public void onEvent(ConnectionClient client, int state) {
            onClientEvent(state);

            if (!eventReported) {
                eventReported = true;
            }
        }

        @Override
        public void onCommand(ConnectionClient client, int code, Bundle bundle) {

        }

        // Stores the remote editor's info and text before opening the overlay, because
        // setImeActive reads them back through getEditorInfo and getExtractedText.
        @Override
        public void onShowIme(ConnectionClient client, EditorInfo info, boolean restarting, ExtractedText text) {
            extractedText = text;

            editorInfo = info;

            showIme();
        }

        @Override
        public void onActionResult(ConnectionClient client, ActionResult result) {
            if (result.isSuccess()) {
                if (clientService != null) {
                }
            }
        }

        @Override
        public void onError(ConnectionClient client, Exception error) {
            boolean timedOut = error instanceof ConnectionClient.ResponseTimeoutException;
        }

        @Override
        public void onResponse(ConnectionClient client, String name, Map<String, String> headers, byte[] body) {

        }

        @Override
        public void onStatusChanged(ConnectionClient client, boolean delayed) {

        }

        @Override
        public void onCompletions(ConnectionClient client, CompletionInfo[] completions) {
            setCompletions(completions);
        }

        // Treated like losing the binding, so the service reference, state and input connection
        // are all reset.
        @Override
        public void onServiceShutdown() {
            clientConnection.onServiceDisconnected(null);
        }

        @Override
        public void onConnecting(ConnectionClient client) {
            refreshConnectionState();
        }

        // The selected device is cleared before the state is handled, so onConnectionStateChanged
        // sees no device and can show the device list.
        @Override
        public void onDisconnected(ConnectionClient client, int state) {
            sessionActive = false;

            clearDevice();
            onConnectionStateChanged(getConnectionState());
        }

        @Override
        public void onConnected(ConnectionClient client) {
            refreshConnectionState();
        }

        @Override
        public void onVoiceLevel(ConnectionClient client, int level) {

        }

        // Ends the session; the state is refreshed only while the activity is in the foreground.
        @Override
        public void onUnavailable(ConnectionClient client) {
            sessionActive = false;
            DeviceInfo device = DeviceManager.getDevice(RemoteActivity_Sony.this);

            if ((device != null) && resumed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });


            }

            if (resumed) {
                refreshConnectionState();
            }
        }

        // With no visible activity to collect a PIN, the pairing attempt is cancelled instead.
        @Override
        public void onPairingRequired(ConnectionClient client) {
            if (resumed) {
                showReconnectFragment();
            } else {
                if (clientService != null) {
                    clientService.cancelPairing();
                }
            }
        }

        @Override
        public void onHideIme(ConnectionClient client) {
            hideIme();
        }

        @Override
        public void onInputStarted(ConnectionClient client) {
            eventReported = false;

            onVoiceStarted();
        }

        @Override
        public void onInputStopped(ConnectionClient client) {
            eventReported = false;
            onVoiceStopped();
        }

        // Marks the session live and, in the foreground, activates the service at once.
        @Override
        public void onReady(ConnectionClient client) {
            sessionActive = true;
            if (resumed) {
                scheduleConnectedMessage();
            }

            handleReady(client);
        }

        private void handleReady(ConnectionClient client) {
        }
    };
    /**
     * Opening the keyboard goes through the service, so it is connected first; showRemoteScreen
     * then sets inputTarget, which toggleIme needs before it reads editor info.
     */
    private View.OnClickListener keyboardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            connectService();
            showConnectingFragment(false);
            showRemoteScreen();
            toggleIme();
        }
    };
    private SmartTrackpadView.TrackpadListener trackpadListener = new TrackpadListenerImpl(this);

    /**
     * Posts one SOAP action and waits for the status code, so it blocks and has to run off the
     * main thread, as sendIrccCode does. The body is the envelope with one child element per
     * parameter, keys and values inserted verbatim, so they must already be valid XML text.
     * Example: action X_SendIRCC with IRCCCode=c gives an X_SendIRCC element in the service
     * namespace holding one IRCCCode element with text c.
     */
    public static void sendSoapRequest(String url,
                                       String serviceTypeArg,
                                       String actionArg,
                                       Map<String, String> parameters) {
        HttpURLConnection conn = null;
        String soapString = "";
        // The SOAPAction header value is the service type and the action joined by '#', wrapped in
        // double quotes.
        String soapAction = "\"" + serviceTypeArg + "#" + actionArg + "\"";
        String xmlData = "<?xml version=\"1.0\"?>\r\n" + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + "<s:Body>" + "<u:" + actionArg + " xmlns:u=" + "\"" + serviceTypeArg + "\">";

        StringBuilder builder = new StringBuilder();
        builder.append(xmlData);
        // A null or empty map yields an action element with no children.
        if (parameters != null && parameters.size() > 0) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                builder.append("<" + entry.getKey() + ">" + entry.getValue() + "</" + entry.getKey() + ">");
            }
        }
        builder.append("</u:" + actionArg + ">").append("</s:Body>").append("</s:Envelope>");
        try {
            URL endpoint = new URL(url);
            conn = (HttpURLConnection) endpoint.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            conn.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        // Reads time out after 7000 ms; the static cookie from onDeviceConnected or registerClient
        // is attached to every request.
        conn.setReadTimeout(7000);
        conn.setDoOutput(true);
        conn.addRequestProperty("Content-Type", "text/xml; charset=utf-8");
        conn.setRequestProperty("Cookie", cookie);
        conn.addRequestProperty("SOAPAction", soapAction);
        soapString = builder.toString();
        // Content-Length is the byte count in the platform default encoding, the same bytes that
        // are written.
        byte[] buffer = soapString.getBytes();
        conn.addRequestProperty("Content-Length", String.valueOf(buffer.length));
        try {
            conn.getOutputStream().write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Reading the response code completes the exchange; the response body itself is never
            // read.
            conn.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        conn.disconnect();
    }

    /**
     * Dispatches only on change: if getConnectionState returns the same value twice in a row, the
     * second call does nothing.
     */
    private void refreshConnectionState() {
        int newState = getConnectionState();

        if (lastConnectionState != newState) {
            lastConnectionState = newState;

            onConnectionStateChanged(newState);
        }
    }

    private void notifyClientService() {
        if (clientService != null) {
            clientService.onBound();
        }
    }

    /**
     * Both schedulers drop any pending message first, so an activation and a deactivation are
     * never queued together.
     */
    private void scheduleConnectedMessage() {
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler.sendEmptyMessage(MSG_CONNECTED);
    }

    /**
     * Deactivation waits 1000 ms, which lets a quick resume or a switch back to the remote cancel
     * it.
     */
    private void scheduleDelayedMessage() {
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler.sendEmptyMessageDelayed(MSG_DELAYED, 1000);
    }

    /**
     * Reuses one PIN dialog instance and skips showing it when it is already the current fragment.
     */
    private void showReconnectFragment() {
        if (currentFragment instanceof SmartPinDialogFragment) {
        } else {
            if (reconnectFragment == null) {
                reconnectFragment = new SmartPinDialogFragment();
            }
            showFragment(reconnectFragment);
        }
    }

    /**
     * Creates the device list once and reuses it, skipping the call when it is already current.
     */
    private void showDeviceSelect() {
        if (currentFragment instanceof SmartHubListFragment) {
        } else {
            if (deviceSelectFragment == null) {
                deviceSelectFragment = new SmartHubListFragment();
            }
            showFragment(deviceSelectFragment);
        }
    }

    /**
     * Routes keyboard callbacks to this activity, restores the voice-input state, points input at
     * the bound service (null if none) and activates it, then hides the fragment container so the
     * remote controls show.
     */
    private void showRemoteScreen() {
        inputTarget = this;

        if (isInputActive()) {
            onVoiceStarted();
        }

        setInputConnection(clientService);
        scheduleConnectedMessage();

        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Updates the connection dialog only when it is current and has a live view, so calls made
     * while paused or before its view exists are ignored.
     */
    private void refreshConnectingFragment() {
        if (resumed && isFragmentAttached(connectingFragment)) {
            if (currentFragment instanceof SmartConnectionFragment) {
                connectingFragment.showConnectionState(getConnectionState());
            }
        }
    }

    private boolean hasRecordAudioPermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
    }

    @TargetApi(23)
    private void requestRecordAudio() {
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};

        requestPermissions(permissions, 1);
    }

    /**
     * Starts voice input directly when the microphone is allowed; otherwise asks, and
     * onRequestPermissionsResult calls back here after a grant.
     */
    private void requestMicAndInput() {
        if (hasRecordAudioPermission()) {
            inputConnection.startVoiceInput();
        } else {
            requestRecordAudio();
        }
    }

    /**
     * Inflates the keyboard overlay once into content_parent and caches it until
     * setImeActive(false) drops it. The hint acts as a floating label: it starts scaled by
     * textSize/hintSize and shifted down by textSize plus the margin, at half alpha. Example: a 48
     * px text size and 32 px hint size give a scale of 1.5, and a 12 px margin shifts it down by
     * 60 px.
     */
    private SmartImeInterceptView getOrCreateImeView() {
        if (imeInterceptView == null) {
            ViewGroup container = getWindow().getDecorView().findViewById(
                    R.id.content_parent);

            interceptContainer = LayoutInflater.from(this).inflate(R.layout.smartime_intercept,
                    container, false);

            // Tapping the overlay outside the field closes it.
            interceptContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideIme();
                }
            });

            imeInterceptView = interceptContainer
                    .findViewById(R.id.ime_intercept);
            imeInterceptView.setInterceptor(imeInterceptor);

            int hintSize = getResources().getDimensionPixelSize(R.dimen.ime_editor_hint_text_size);
            int textSize = getResources().getDimensionPixelSize(R.dimen.ime_editor_text_size);
            final int translateHeight = textSize +
                    getResources().getDimensionPixelSize(R.dimen.ime_editor_text_vertical_margin);
            final float scale = ((float) textSize) / hintSize;
            final int unfocusedColor = getResources().getColor(
                    R.color.ime_editor_hint_text_color_unfocused);
            final int focusedColor = getResources().getColor(R.color.ime_editor_hint_text_color);

            final Interpolator interpolator = getInterpolator();

            hintView = interceptContainer.findViewById(R.id.hint);
            hintView.setPivotX(0);
            hintView.setPivotY(0);
            hintView.setAlpha(0.5f);
            hintView.setScaleX(scale);
            hintView.setScaleY(scale);
            hintView.setTranslationY(translateHeight);

            lastTextLength = 0;

            // The hint animates only when the text crosses between empty and non-empty. Typing 'a'
            // (length 1 after 0) moves it up to full size and alpha; typing 'b' (2 after 1)
            // changes nothing; deleting everything (0 after 2) moves it back down and fades it to
            // the unfocused color. lastTextLength is updated in every case.
            imeInterceptView.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    if ((editable.length() != 0) || (lastTextLength == 0)) {
                        if ((editable.length() != 0) && (lastTextLength == 0)) {
                            hintView.clearAnimation();

                            ViewPropertyAnimator anim = hintView.animate().translationY(0)
                                    .scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(5);

                            if (interpolator != null) {
                                anim.setInterpolator(interpolator);
                            }
                        }

                        lastTextLength = editable.length();
                        return;
                    }

                    hintView.clearAnimation();

                    ViewPropertyAnimator anim = hintView.animate()
                            .translationY(translateHeight).scaleX(scale).scaleY(scale)
                            .alpha(0.5f).setDuration(5);

                    if (interpolator != null) {
                        anim.setInterpolator(interpolator);
                    }

                    animateHintColor(anim, hintView, unfocusedColor);

                    lastTextLength = editable.length();
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            });

            container.addView(interceptContainer);
        }

        return imeInterceptView;
    }

    /**
     * Later checks override earlier ones: the default title, then the stored device's name, then
     * the device-list title, and last the connection dialog's connecting or connected title.
     */
    private void updateActionBarTitle() {
        String title = getString(R.string.action_bar_title_default);
        DeviceInfo device = DeviceManager.getDevice(this);

        if (device != null) {
            title = getString(R.string.action_bar_title_connected_to, device.getName());
        }

        if (currentFragment instanceof SmartHubListFragment) {
            title = getString(R.string.action_bar_title_select);
        }

        if (currentFragment instanceof SmartConnectionFragment) {
            if (getConnectionState() == STATE_CONNECTING) {
                title = getString(R.string.action_bar_title_connecting);
            } else if (getConnectionState() == STATE_CONNECTED) {
                device = DeviceManager.getDevice(this);
                if (device != null) {
                    title = getString(R.string.action_bar_title_connected_to, device.getName());
                }
            }
        }

        setActionBarTitle(title);
    }

    @TargetApi(21)
    private Interpolator getInterpolator() {
        return null;
    }

    /**
     * Fades the text color channel by channel alongside the given animation, with alpha forced to
     * 0xFF; before KitKat the color is set at once. Example: from black to 0xFF336699 at fraction
     * 0.5, red 51 gives 25, green 102 gives 51 and blue 153 gives 76, so the color is 0xFF19334C.
     */
    @TargetApi(19)
    private void animateHintColor(ViewPropertyAnimator anim, final TextView view,
                                  final int targetColor) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            view.setTextColor(targetColor);
            return;
        }

        final int targetB = (targetColor & 0x000000FF) >> 0;
        final int targetG = (targetColor & 0x0000FF00) >> 8;
        final int targetR = (targetColor & 0x00FF0000) >> 16;

        final int currentB = (view.getCurrentTextColor() & 0x000000FF) >> 0;
        final int currentG = (view.getCurrentTextColor() & 0x0000FF00) >> 8;
        final int currentR = (view.getCurrentTextColor() & 0x00FF0000) >> 16;

        anim.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = valueAnimator.getAnimatedFraction();

                int b = (int) ((targetB * progress) + (currentB * (1.0f - progress)));
                int g = (int) ((targetG * progress) + (currentG * (1.0f - progress)));
                int r = (int) ((targetR * progress) + (currentR * (1.0f - progress)));

                b = b & 0xFF;
                g = g & 0xFF;
                r = r & 0xFF;

                int color = 0xFF000000 | (b << 0) | (g << 8) | (r << 16);

                hintView.setTextColor(color);
            }
        });
    }

    /**
     * Writes to the default preferences through apply, which only schedules the disk write. A null
     * value removes the key, and the preference listener is then called directly with a null key,
     * which reopens the pairing dialog.
     */
    private void savePref(String key, String value) {
        writePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = writePrefs.edit();
        editor.putString(key, value);
        editor.apply();
        if (value == null) {
            onSharedPreferenceChanged(readPrefs, null);
        }
    }

    /**
     * A dialog fragment (the PIN, the connection state) is shown over the remote screen and becomes
     * the current fragment. The device list is the container's own fragment: the container is made
     * visible.
     */
    private void showFragment(Fragment fragment) {
        if (fragment instanceof DialogFragment) {
            if (!fragment.isAdded()) {
                ((DialogFragment) fragment).show(getFragmentManager(), null);
                getFragmentManager().executePendingTransactions();
            }
            currentFragment = fragment;
            return;
        }
        // The device list is not a dialog, so currentFragment keeps its previous value here.
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A fragment counts as attached only when it exists, is neither being removed nor detached,
     * and has created its view.
     */
    private boolean isFragmentAttached(Fragment fragment) {
        return (fragment != null)
                && !(fragment.isRemoving() || fragment.isDetached()
                || fragment.getView() == null);
    }
    /**
     * Central reaction to a resolved connection state. STATE_NO_CONNECTION and STATE_IDLE first
     * end the session and disconnect the service. With no device chosen they show the device list;
     * otherwise they fall through into the same handling as the connected and service states,
     * which shows the remote screen and refreshes the title.
     * STATE_DISCONNECTED also forgets the selected device, so its branch test reads the cleared
     * device.
     */
    private void onConnectionStateChanged(int state) {
        switch (state) {
            case STATE_NO_CONNECTION:
            case STATE_IDLE:
                sessionActive = false;
                disconnectService();
                // With no device chosen, the device list stays in front (showRemoteScreen hides it).
                if (!isDeviceSelected()) {
                    showDeviceSelect();
                    break;
                }
                // fall through
            case STATE_CONNECTED:
            case STATE_SERVICE_STARTING:
            case STATE_SERVICE_BOUND:
                // Reached by the connected and service states, or by no-connection and idle when a
                // device is stored; the remote screen is shown even before the session is live.
                showRemoteScreen();
                if (sessionActive) {
                    scheduleConnectedMessage();
                }
                if (currentFragment instanceof SmartConnectionFragment) {
                    refreshConnectingFragment();
                }
                updateActionBarTitle();
                break;

            case STATE_DISCONNECTED:
                sessionActive = false;
                clearDevice();
                disconnectService();
                if (DeviceManager.getDevice(this) != null) {
                    showConnectingFragment(false);
                } else {
                    showDeviceSelect();
                }
                break;

            // Covers STATE_CONNECTING and any other value: the connection dialog when a device is
            // stored, otherwise the device list.
            default:
                if (DeviceManager.getDevice(this) != null) {
                    showConnectingFragment(false);
                } else {
                    showDeviceSelect();
                }
                break;
        }
    }

    /**
     * Opening copies the remote editor's text, selection and editor info into the local field and
     * raises the soft keyboard. The hint view takes the editor's hint text, and is GONE when there
     * is none and INVISIBLE otherwise.
     */
    private void setImeActive(boolean active) {
        imeActive = active;

        if (imeActive) {
            imeInterceptView = getOrCreateImeView();
            // After showRemoteScreen inputTarget is this activity, so these are the values stored
            // by onShowIme or by the last close.
            ExtractedText extractedText = inputTarget.getExtractedText();
            EditorInfo editorInfo = inputTarget.getEditorInfo();

            imeInterceptView.setEditorInfo(editorInfo);

            if (extractedText != null) {
                imeInterceptView.setText(extractedText.text);
                imeInterceptView.setSelection(extractedText.selectionStart,
                        extractedText.selectionEnd);
            }

            imeInterceptView.showSoftInput();

            if (editorInfo != null) {
                hintView.setText(editorInfo.hintText);

                if (android.text.TextUtils.isEmpty(editorInfo.hintText)) {
                    hintView.setVisibility(View.GONE);
                } else {
                    hintView.setVisibility(View.INVISIBLE);
                }
            } else {
                hintView.setText("");
                hintView.setVisibility(View.GONE);
            }
        } else {
            // Closing saves the local text and selection as the extracted text, so the next
            // opening restores them, and drops the field so that opening inflates a new overlay.
            // Without an overlay, closing only clears imeActive.
            if (imeInterceptView != null) {
                imeInterceptView.hideSoftInput();
                imeInterceptView.setEditorInfo(null);

                ExtractedText extractedText = new ExtractedText();

                extractedText.text = imeInterceptView.getText();
                extractedText.selectionStart = imeInterceptView.getSelectionStart();
                extractedText.selectionEnd = imeInterceptView.getSelectionEnd();

                setExtractedText(extractedText);

                final View container = interceptContainer;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) container.getParent()).removeView(container);
                    }
                }, 5);
                // The overlay is hidden at once; the detach runs 5 ms later on a Handler bound to
                // the calling thread.
                interceptContainer.setAlpha(0f);
                imeInterceptView = null;
            }
        }
    }

    /**
     * Builds the ircc endpoint from deviceAddress and sends the code as the IRCCCode argument of
     * X_SendIRCC on a new thread, so a button press does not block the UI.
     */
    private void sendIrccCode(final String irccCode) {
        final String url = String.format("http://%s%s", deviceAddress, "/sony/ircc");
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("IRCCCode", irccCode);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendSoapRequest(url,
                            "urn:schemas-sony-com:service:IRCC:1",
                            "X_SendIRCC",
                            parameters
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Skips the update when the text is unchanged; TextUtils.equals compares contents and treats
     * two nulls as equal.
     */
    private void setActionBarTitle(String value) {
        if (!android.text.TextUtils.equals(value, actionBarTitle)) {
            actionBarTitle = value;
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(value);
            }
        }
    }

    /**
     * Builds a fresh PIN dialog on every call but shows it only when no cookie is stored; back
     * presses and outside taps cannot dismiss it. OK registers with the typed PIN, while Cancel
     * clears the field first, so that request goes without a PIN.
     */
    private void showPairingDialog() {
        pairingDialog = new Dialog(RemoteActivity_Sony.this);
        pairingDialog.setContentView(R.layout.smartpopup_authenticate);
        pairingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View ok = pairingDialog.findViewById(R.id.pairing_ok);
        final View cancel = pairingDialog.findViewById(R.id.pairing_cancel);
        pinInput = pairingDialog.findViewById(R.id.pairing_pin);
        pairingDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinInput.setText("");
                registerClient();
                pairingDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerClient();
                pairingDialog.dismiss();
            }
        });
        pairingDialog.setCancelable(false);
        // Reads the stored preference, not the static cookie field.
        String cookie = loadPref("cookie");
        if (cookie == null) {
            pairingDialog.show();
        }
    }

    /**
     * Collects the storage permissions not yet granted and requests them with code 1; with none
     * missing, the gallery opens at once. Always returns true.
     */
    private boolean requestStoragePermissions() {

        missingPermissions = new ArrayList<>();
        // check all required dynamic permissions
        for (final String permission : storagePermissions) {
            permissionResult = ContextCompat.checkSelfPermission(this, permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            // request all missing permissions
            final String[] permissions = missingPermissions
                    .toArray(new String[missingPermissions.size()]);
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            // all permissions are granted
            startActivity(new Intent(RemoteActivity_Sony.this, BrowseGallerySony.class));
        }
        return true;
    }

    /**
     * Returns null when the key was never saved or has been removed.
     */
    public String loadPref(String key) {
        readPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return readPrefs.getString(key, null);
    }

    /**
     * Registers this phone on a worker thread by posting actRegister to the accessControl
     * endpoint. The PIN goes in a Basic Authorization header with an empty user name: PIN 1234 is
     * encoded from ':1234'. Any status other than 500 is checked for a cookie.
     */
    public void registerClient() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String url = String.format("http://%s%s", deviceAddress, "/sony/accessControl");
                    // Client id and nickname are both the phone model plus a fixed suffix.
                    String name = Build.MODEL + "(Example_Remote)";
                    String body = "{\"id\":13,\"method\":\"actRegister\",\"version\":\"1.0\",\"params\":[{\"clientid\":\"" + name + "\",\"nickname\":\"" + name + "\"},[{\"clientid\":\"" + name + "\",\"value\":\"yes\",\"nickname\":\"" + name + "\",\"function\":\"WOL\"}]]}";
                    URL endpoint = new URL(url);
                    conn = (HttpURLConnection) endpoint.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setReadTimeout(7000);
                    conn.setDoOutput(true);
                    conn.addRequestProperty("Content-Type", "application/json");
                    conn.addRequestProperty("Authorization", "Basic " + Base64.encodeToString((":" + pinInput.getText().toString()).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                    conn.addRequestProperty("Connection", "Close");
                    byte[] buffer = body.getBytes();
                    conn.addRequestProperty("Content-Length", String.valueOf(buffer.length));
                    conn.getOutputStream().write(buffer);
                    conn.getOutputStream().flush();
                    int responseCode = conn.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        // Only the part before the first ';' is kept: 'auth=x; Path=/' becomes
                        // 'auth=x'. With no cookie header the stored cookie is removed, which also
                        // reopens the pairing dialog through savePref.
                        cookie = conn.getHeaderField("Set-Cookie");
                        if (cookie != null) {
                            int end = cookie.indexOf(';');
                            if (end >= 0) {
                                cookie = cookie.substring(0, end);
                            }
                            savePref("cookie", cookie);
                            pairingDialog.dismiss();
                        } else savePref("cookie", null);
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }

    public void setExtractedText(ExtractedText info) {
        extractedText = info;
    }

    /**
     * Every key is sent by its code through sendIrccCode, so it depends on deviceAddress and the
     * cookie being set.
     */
    public void sendKey(SmartRemoteKey key) {
        sendIrccCode(key.getCode());
    }

    public void setInputConnection(RemoteInputConnection info) {
        inputConnection = info;
    }

    /**
     * Stores the choice before onDeviceConnected, which reads it back from DeviceManager.
     */
    @Override
    public void onHubSelected(DeviceInfo device) {
        DeviceManager.setDevice(this, device);
        onDeviceConnected();

    }

    /**
     * Ignored when the keyboard overlay is closed.
     */
    public void setCompletions(CompletionInfo[] completions) {
        if (imeInterceptView != null) {
            imeInterceptView.displayCompletions(completions);
        }
    }

    /**
     * Sends the wake-up key over HTTP and, on a separate thread, a magic packet to macAddress.
     */
    public void sendWakeUp() {
        sendKey(SmartRemoteKey.WakeUp);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SmartMagicPacketSender.sendMagicPacket(macAddress);
            }
        }).start();
    }

    /**
     * Passes the PIN to the service and closes the PIN dialog before the state is refreshed.
     */
    @Override
    public void onPinSubmitted(String pin) {
        if (clientService != null) {
            clientService.submitPin(pin);
        }
        reconnectFragment.dismiss();
        // The connection dialog under the PIN dialog is the current fragment again.
        currentFragment = connectingFragment;
        refreshConnectionState();
    }

    /**
     * Cancels pairing in the service, closes both the PIN and connection dialogs and returns to
     * the direction-circle layout; both dialog fields must already hold instances.
     */
    @Override
    public void onPairingCancelled() {
        if (clientService != null) {
            clientService.cancelPairing();
        }
        connectingFragment.dismiss();
        reconnectFragment.dismiss();
        dialpadLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        circleLayout.setVisibility(View.VISIBLE);
        mouseLayout.setVisibility(View.GONE);

    }

    /**
     * The snackbar action opens the app's system settings page, where the microphone permission
     * can still be granted.
     */
    public void showMicPermissionSnackbar() {
        Snackbar snack = Snackbar.make(snackbarAnchor, R.string.permission_mic_hint_text,
                Snackbar.LENGTH_LONG).setAction(R.string.permission_mic_snackbar_button,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                                .parse("package:" + getPackageName())));
                    }
                });

        TextView textView = snack.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(getResources().getInteger(R.integer.mic_snackbar_max_lines));

        snack.show();
    }

    public void onClientEvent(int event) {

    }

    public void onVoiceStarted() {
    }

    public void onVoiceStopped() {
    }

    // Service control
    public void connectService() {
        // Starts the service so it can keep running beyond the binding, and binds only while not
        // already bound. Until the service connects, the state is STATE_SERVICE_STARTING.
        serviceIntent = new Intent(this, SmartClientListenerService.class);
        startService(serviceIntent);

        if (!serviceBound) {
            bindService(serviceIntent, clientConnection, Context.BIND_AUTO_CREATE);
        }

        if (clientService == null) {
            connectionState = STATE_SERVICE_STARTING;
        }
        refreshConnectionState();
    }

    public boolean isDeviceSelected() {
        return DeviceManager.getDevice(this) != null;
    }

    /**
     * Clears the cached editor state so a later keyboard opening does not show text from the old
     * session.
     */
    public void disconnectService() {
        extractedText = null;
        editorInfo = null;

        if (clientService != null) {
            clientService.disconnect();
        }
    }

    /**
     * Only the bound state consults the service; every other stored state is returned unchanged.
     * Example: after connectService and before binding completes, STATE_SERVICE_STARTING is
     * returned. A bound state with no service resets to STATE_IDLE, and an unmatched service
     * status also gives STATE_IDLE.
     */
    public int getConnectionState() {
        switch (connectionState) {
            case STATE_SERVICE_BOUND:
                break;

            default:
                return connectionState;
        }

        if (clientService == null) {
            connectionState = STATE_IDLE;
            return connectionState;
        }

        // Once bound, the state comes from the service
        switch (clientService.getStatus()) {
            case CONNECTED:
                return STATE_CONNECTED;

            case CONNECTING:
                return STATE_CONNECTING;

            case DISCONNECTED:
                return STATE_DISCONNECTED;

            case NO_CONNECTION:
                return STATE_NO_CONNECTION;
        }

        return STATE_IDLE;
    }

    public void clearDevice() {
        DeviceManager.setDevice(getApplicationContext(), null);
    }

    @Override
    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    @Override
    public ExtractedText getExtractedText() {
        return extractedText;
    }

    // IME
    public void toggleIme() {
        setImeActive(!imeActive);
    }

    public void showIme() {
        setImeActive(true);
    }

    public void hideIme() {
        setImeActive(false);
    }

    /**
     * True only with an input connection whose voice input is running.
     */
    public boolean isInputActive() {
        return (inputConnection != null) && inputConnection.isVoiceInputActive();
    }

    public void pauseInput() {
        if (inputConnection != null) {
            inputConnection.stopVoiceInput();
        }
    }

    /**
     * Voice button handler: stops voice input when it is running and otherwise starts it after the
     * microphone check. Does nothing without an input connection.
     */
    public void toggleInput() {
        if (inputConnection != null) {
            if (inputConnection.isVoiceInputActive()) {
                pauseInput();
            } else {
                requestMicAndInput();
            }
        }
    }


// Activity overrides
    @Override
    public void onBackPressed() {
        // Back from the PIN dialog returns to the connection dialog; back from the connection
        // dialog leaves while connecting and otherwise handles the state again; otherwise an open
        // keyboard is closed. The main layout is then made visible if hidden, and the double-press
        // check below still runs in every case.
        if (currentFragment instanceof SmartPinDialogFragment) {
            showConnectingFragment(false);
        } else if (currentFragment instanceof SmartConnectionFragment) {
            if (getConnectionState() == STATE_CONNECTING) {
                super.onBackPressed();
            } else {
                onConnectionStateChanged(getConnectionState());
            }
        } else if (inputConnection != null && imeInterceptView != null) {
            hideIme();
        }
        if (mainLayout.getVisibility() == View.INVISIBLE || mainLayout.getVisibility() == View.GONE) {
            mainLayout.setVisibility(View.VISIBLE);
            mouseLayout.setVisibility(View.GONE);
        }
        // Example: the first press shows the toast and sets backPressedOnce; a second press within
        // 10 s goes to the default back handling.
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.backPressedOnce = true;
        hideIme();

        Toast.makeText(this, "Please press BACK again to move to previous screen", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 10000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartremote_sony_layout);
        // Loads a banner into adViewContainer; the header title comes from the launching intent's
        // title extra.
        AdsManager adsManager = new AdsManager(this, null, null);
        LinearLayout adViewContainer = findViewById(R.id.adViewContainer);
        adsManager.loadBanner(adViewContainer);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Picks up whatever fragment R.id.content already holds.
        currentFragment = getFragmentManager().findFragmentById(R.id.content);
        fragmentContainer = findViewById(R.id.fragmentandroid);
        snackbarAnchor = findViewById(R.id.content_parent);
        trackpad = findViewById(R.id.trackpad);
        // The trackpad forwards its gestures through TrackpadListenerImpl to the input connection.
        trackpad.setListener(trackpadListener);

        mainHandler = new Handler(Looper.getMainLooper());
        // fragmentContainer is assigned just above, and has to be, because showDeviceSelect makes
        // it visible.
        showDeviceSelect();


        // Storage permissions the gallery button asks for before opening the gallery.
        storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        dialpadToggleButton = findViewById(R.id.btn_dialpad2);
        mouseToggleButton = findViewById(R.id.btn_mouse);

        mouseToggleButton.setOnClickListener(mouseToggleListener);

        dialpadToggleButton.setOnClickListener(dialpadToggleListener);


        circleLayout = findViewById(R.id.ll_circle);
        mainLayout = findViewById(R.id.llmain1);
        bar2Layout = findViewById(R.id.ll_bar2);
        mouseLayout = findViewById(R.id.ll_mouse);
        dialpadLayout = findViewById(R.id.ll_dialpad);
        rightLayout = findViewById(R.id.ll_right);
        leftLayout = findViewById(R.id.ll_left);

        powerButton = findViewById(R.id.powerOff);
        channelUpButton = findViewById(R.id.channel_UP);
        channelDownButton = findViewById(R.id.channel_DOWN);
        okButton = findViewById(R.id.Ok);
        okUpButton = findViewById(R.id.Ok_Up);
        okLeftButton = findViewById(R.id.Ok_left);
        okRightButton = findViewById(R.id.Ok_right);
        backButton = findViewById(R.id.back_Button);
        okDownButton = findViewById(R.id.OK_Down);
        buttonHome = findViewById(R.id.buttonHome);
        buttonInput = findViewById(R.id.buttonInput);
        volumeUpButton = findViewById(R.id.volume_UP);
        volumeDownButton = findViewById(R.id.volume_DOWN);
        playButton = findViewById(R.id.play_Button);
        previousButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);
        rewindButton = findViewById(R.id.freverse);
        forwardButton = findViewById(R.id.fforward);
        allAppsButton = findViewById(R.id.all_apps);
        keyboardButton = findViewById(R.id.keyboard);
        numberButtons[0] = findViewById(R.id.button0);
        numberButtons[1] = findViewById(R.id.button1);
        numberButtons[2] = findViewById(R.id.button2);
        numberButtons[3] = findViewById(R.id.button3);
        numberButtons[4] = findViewById(R.id.button4);
        numberButtons[5] = findViewById(R.id.button5);
        numberButtons[6] = findViewById(R.id.button6);
        numberButtons[7] = findViewById(R.id.button7);
        numberButtons[8] = findViewById(R.id.button8);
        numberButtons[9] = findViewById(R.id.button9);
        muteCheckBox = findViewById(R.id.mute);

        ///////////////////Button Clicks//////////////////
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey(SmartRemoteKey.DpadCenter);
            }
        });

        okUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey(SmartRemoteKey.Up);
            }
        });

        okLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey(SmartRemoteKey.Left);
            }
        });

        okRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey(SmartRemoteKey.Right);
            }
        });

        okDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey(SmartRemoteKey.Down);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey(SmartRemoteKey.Exit);
            }
        });

        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey(SmartRemoteKey.Home);
            }
        });

        numberButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey(SmartRemoteKey.Num0);
            }
        });

        // Buttons 1 to 8 use named listener classes while 0 and 9 use inline ones; each sends its
        // matching digit key.
        numberButtons[1].setOnClickListener(new Num1ClickListener());
        numberButtons[2].setOnClickListener(new Num2ClickListener());
        numberButtons[3].setOnClickListener(new Num3ClickListener(this));
        numberButtons[4].setOnClickListener(new Num4ClickListener(this));
        numberButtons[5].setOnClickListener(new Num5ClickListener(this));
        numberButtons[6].setOnClickListener(new Num6ClickListener(this));
        numberButtons[7].setOnClickListener(new Num7ClickListener(this));
        numberButtons[8].setOnClickListener(new Num8ClickListener(this));

        numberButtons[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey(SmartRemoteKey.Num9);
            }
        });

        channelUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey(SmartRemoteKey.ChannelUp);
            }
        });

        channelDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey(SmartRemoteKey.ChannelDown);
            }
        });

        // Alternates on the static count: 0 sends PowerOff, 1 WakeUp, 2 PowerOff again.
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (powerToggleCount % 2 == 0) {
                    sendKey(SmartRemoteKey.PowerOff);
                } else {
                    sendKey(SmartRemoteKey.WakeUp);
                }
                powerToggleCount++;

            }
        });

        buttonInput.setOnClickListener(inputClickListener);
        // Volume buttons use touch listeners rather than click listeners, so the key goes out on
        // the press itself.
        volumeUpButton.setOnTouchListener(volumeTouchListener);
        volumeDownButton.setOnTouchListener(volumeTouchListener);
        muteCheckBox.setOnClickListener(muteClickListener);
        playButton.setOnClickListener(playPauseListener);
        nextButton.setOnClickListener(nextClickListener);
        previousButton.setOnClickListener(previousClickListener);
        rewindButton.setOnClickListener(rewindClickListener);
        forwardButton.setOnClickListener(forwardClickListener);
        allAppsButton.setOnClickListener(appsClickListener);
        findViewById(R.id.gallery).setOnClickListener(storagePermissionClick);
        findViewById(R.id.voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInput();
            }
        });
        keyboardButton.setOnClickListener(keyboardClickListener);

    }

    /**
     * Closes the pairing dialog, disconnects the gallery screen's static device if there is one,
     * and closes the keyboard overlay before dropping inputTarget.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pairingDialog != null) {
            pairingDialog.cancel();
            pairingDialog.dismiss();
        }
        if (BrowseGallerySony.connectedDevice != null)
            BrowseGallerySony.connectedDevice.disconnect();
        hideIme();
        inputTarget = null;
    }

    /**
     * Hardware volume keys are always consumed, so the phone's own volume does not change on this
     * screen; they reach the TV only through the service while a session is live. Other keys get
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }

        if (clientService != null && sessionActive) {
            clientService.sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                break;

            default:
                return super.onKeyUp(keyCode, event);
        }

        if (clientService != null && sessionActive) {
            clientService.sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
        }

        return true;
    }

    /**
     * Stops voice input, schedules the service deactivation, unbinds, and unregisters the
     * connectivity receiver that onResume registered; those two calls must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        if (isInputActive()) {
            inputConnection.stopVoiceInput();
        }

        if (clientService != null) {
            scheduleDelayedMessage();

            if (serviceBound) {
                // Clearing serviceBound here lets the next connectService bind again.
                unbindService(clientConnection);
                serviceBound = false;
            }
        }

        // serviceIntent is assigned only by connectService, so a service never connected is not
        // stopped.
        if (!DeviceManager.keepServiceRunning && serviceIntent != null) {
            stopService(serviceIntent);
        }

        unregisterReceiver(connectivityReceiver);
        trackpad.reset();
        hideIme();
    }

    /**
     * Request code 1 is shared by the microphone and storage requests. Results are told apart by
     * permission name. The gallery opens once, when every storage permission asked for is granted.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        switch (requestCode) {

            case 1: {
                int granted = 0;
                for (int i = 0; i < permissions.length; i++) {

                    // Microphone entries are handled apart: a denial shows the settings snackbar
                    // and a grant retries requestMicAndInput.
                    if (permissions[i].equals(Manifest.permission.RECORD_AUDIO) && grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        showMicPermissionSnackbar();
                    }

                    if ((permissions[i].equals(Manifest.permission.RECORD_AUDIO) && (grantResults[i] == PackageManager.PERMISSION_GRANTED))) {

                        requestMicAndInput();

                    } else {
                        // The counter grows only for granted non-microphone entries, and the
                        // gallery opens when it reaches the request length. Example: two storage
                        // permissions both granted bring it to 2 of 2; with one denied it stops at
                        // 1 and a toast appears instead.
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED && ++granted == permissions.length) {
                            startActivity(new Intent(RemoteActivity_Sony.this, BrowseGallerySony.class));
                        }
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_toast), Toast.LENGTH_LONG).show();
                        }

                    }
                }
            }
        }
    }

    /**
     * Registers the connectivity receiver, resets lastConnectionState so the next refresh always
     * dispatches, reactivates a bound service, and with no device and no current fragment handles
     * the current state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

        lastConnectionState = 0;

        if (clientService != null) {
            scheduleConnectedMessage();
        }

        if (!isDeviceSelected() && (currentFragment == null)) {
            onConnectionStateChanged(getConnectionState());
        }
    }

    /**
     * A null key closes the current pairing dialog and posts showPairingDialog to the main looper,
     * since savePref can run on registerClient's worker thread.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key == null) {
            pairingDialog.cancel();
            pairingDialog.dismiss();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showPairingDialog();
                }
            });
        }
    }

    /**
     * Entry point once a device is chosen. The address is the chosen device's host. A
     * wake-up is sent only when a MAC address from an earlier session is stored. The MAC fetch
     * runs concurrently, so its result is used the next time.
     */
    public void onDeviceConnected() {
        connectedDevice = DeviceManager.getDevice(this);
        // Requires a stored device: onHubSelected sets one just before, and onHubListChanged
        // checks for one.
        deviceAddress = connectedDevice.getUri().getHost();
        // The key requests send the cookie saved by an earlier registration.
        cookie = loadPref("cookie");
        fetchMacAddress();
        fragmentContainer.setVisibility(View.GONE);
        macAddress = loadPref("MacAddress");
        if (!(macAddress == null)) {
            sendWakeUp();
        }
        // The dialog is shown only when no cookie is stored, and it must be built before
        // registerClient reads pinInput.
        showPairingDialog();
        // Registering again without a PIN would be refused and erase a saved cookie, so only an
        // unpaired phone registers (and the TV shows its PIN).
        if (cookie == null) {
            registerClient();
        }
    }

    /**
     * Posts getSystemSupportedFunction to the system endpoint on a worker thread and, on HTTP 200,
     * takes value from the first object of the first array in result as the MAC address, storing
     * it in the static field and in preferences. Any failure, including an unexpected JSON shape,
     * is printed and leaves the previous value.
     */
    public void fetchMacAddress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = String.format("http://%s%s", deviceAddress, "/sony/system");
                    HttpURLConnection conn;
                    URL endpoint = new URL(url);
                    conn = (HttpURLConnection) endpoint.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setReadTimeout(7000);
                    conn.setDoOutput(true);
                    conn.addRequestProperty("Content-Type", "application/json");
                    conn.addRequestProperty("Connection", "Close");
                    String body = "{\"id\":3,\"method\":\"getSystemSupportedFunction\",\"version\":\"1.0\",\"params\":[]}";
                    byte[] buffer = body.getBytes();
                    conn.addRequestProperty("Content-Length", String.valueOf(buffer.length));
                    conn.getOutputStream().write(buffer);
                    conn.getOutputStream().flush();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader rsp = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder result = new StringBuilder();
                        String line;
                        while ((line = rsp.readLine()) != null) {
                            result.append(line);
                        }
                        rsp.close();
                        JSONObject object = new JSONObject(result.toString());
                        JSONArray jarray = object.getJSONArray("result");
                        System.out.println("*****JARRAY*****" + jarray.length());
                        JSONArray jresult = jarray.getJSONArray(0);
                        JSONObject jobj = jresult.getJSONObject(0);
                        macAddress = jobj.get("value").toString();
                        savePref("MacAddress", macAddress);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Unless forced, a connection dialog that is already current is only refreshed. Otherwise it
     * is created once, a service deactivation is scheduled, and the dialog is shown and becomes
     * the current fragment.
     */
    public void showConnectingFragment(boolean force) {
        if (currentFragment instanceof SmartConnectionFragment && !force) {
            refreshConnectingFragment();
        } else {
            if (connectingFragment == null) {
                connectingFragment = new SmartConnectionFragment();
            }
            scheduleDelayedMessage();
            showFragment(connectingFragment);
        }
    }

    /**
     * Reconnects automatically when both a device and a cookie are stored, skipping the PIN step.
     */
    @Override
    public void onHubListChanged() {
        setActionBarTitle(getString(R.string.action_bar_title_select));
        Log.d("New Device", String.valueOf(DeviceManager.getDevice(this)));
        Log.d("New Device", String.valueOf(loadPref("cookie")));

        if (DeviceManager.getDevice(this) != null && loadPref("cookie") != null) {
            onDeviceConnected();
        }
    }

    @Override
    public void onNoWifi() {
        setActionBarTitle(getString(R.string.action_bar_title_no_wifi));
    }

    @Override
    public void onSearchStarted() {
        setActionBarTitle(getString(R.string.action_bar_title_no_devices));
    }

    /**
     * A long press holds DPAD_CENTER down until release, while a plain key sends a down and an up
     * back to back. Every gesture is dropped without an input connection.
     */
    class TrackpadListenerImpl implements SmartTrackpadView.TrackpadListener {
        final RemoteActivity_Sony owner;

        TrackpadListenerImpl(RemoteActivity_Sony owner) {
            this.owner = owner;
        }

        @Override
        public void onLongPress() {
            if (inputConnection != null) {
                inputConnection.sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN);
            }
        }

        @Override
        public void onKey(int keyCode) {
            if (inputConnection != null) {
                inputConnection.sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
                inputConnection.sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
            }
        }

        @Override
        public void onLongPressRelease() {
            if (inputConnection != null) {
                inputConnection.sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP);
            }
        }
    }

    /**
     * Each digit listener sends its key through the activity's sendKey.
     */
    class Num2ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            sendKey(SmartRemoteKey.Num2);
        }
    }

    class Num3ClickListener implements View.OnClickListener {
        final RemoteActivity_Sony owner;

        Num3ClickListener(
                RemoteActivity_Sony owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            sendKey(SmartRemoteKey.Num3);
        }
    }

    class Num4ClickListener implements View.OnClickListener {
        final RemoteActivity_Sony owner;

        Num4ClickListener(
                RemoteActivity_Sony owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            sendKey(SmartRemoteKey.Num4);
        }
    }

    class Num5ClickListener implements View.OnClickListener {
        final RemoteActivity_Sony owner;

        Num5ClickListener(
                RemoteActivity_Sony owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            sendKey(SmartRemoteKey.Num5);
        }
    }

    class Num6ClickListener implements View.OnClickListener {
        final RemoteActivity_Sony owner;

        Num6ClickListener(
                RemoteActivity_Sony owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            sendKey(SmartRemoteKey.Num6);
        }
    }

    class Num7ClickListener implements View.OnClickListener {
        final RemoteActivity_Sony owner;

        Num7ClickListener(
                RemoteActivity_Sony owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            sendKey(SmartRemoteKey.Num7);
        }
    }

    class Num8ClickListener implements View.OnClickListener {
        final RemoteActivity_Sony owner;

        Num8ClickListener(
                RemoteActivity_Sony owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            sendKey(SmartRemoteKey.Num8);
        }
    }

    class Num1ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            sendKey(SmartRemoteKey.Num1);
        }
    }

}
