/*
 * Turns taps, hardware volume keys, trackpad gestures and keyboard edits into key events and text
 * edits sent through an input controller, which is the bound ic_ClientListenerService; with no
 * service bound they are dropped. onResume registers a connectivity receiver and, for a saved
 * device, starts and binds the service; the service connection and clientCallback then update
 * isBound, connectionState and isRemoteConnected. syncConnectionState passes the derived state to
 * onConnectionStateChanged only when it changes, and that method shows the device list, connection
 * or pairing fragment in one container, or hides it through resetUi. messageHandler turns messages
 * 1 and 2 into setActive calls. onPause undoes onResume.
 */
package com.dralanex.android.activities;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputContentInfo;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.universal.remote.ads.AdsManager;
import com.dralanex.R;
import com.dralanex.android.androidauth.Smartic_Result;
import com.dralanex.android.androidauth.Smartic_ImeHost;
import com.dralanex.android.androidauth.Smartic_InputController;
import com.dralanex.android.androidauth.ic_ClientListenerService;
import com.dralanex.android.androidauth.ic_ImeInterceptView;
import com.dralanex.android.androidauth.ic_TrackpadView;
import com.dralanex.android.keys.Smartic_RemoteKey;
import com.dralanex.android.client.Smartic_Client;
import com.dralanex.android.discovery.DeviceInfo;
import com.dralanex.android.fragments.DeviceListFragment;
import com.dralanex.android.fragments.ConnectionFragment;
import com.dralanex.android.fragments.PairingFragment;
import com.dralanex.android.storage.Smartic_DeviceStore;

import java.util.Map;

/**
 * Implements Smartic_ImeHost so the keyboard overlay built in setImeMode reads the remote editor's
 * text and EditorInfo from this activity, and the two fragment listener interfaces route device
 * choices and pairing input back here.
 */
public class ic_RemoteActivity_Android extends AppCompatActivity implements Smartic_ImeHost, DeviceListFragment.OnDeviceSelectListener, PairingFragment.OnPairingListener {
    /**
     * Remote-control views looked up in onCreate; each gets a listener that sends one
     * Smartic_RemoteKey as a down and up pair through sendKey.
     */
    public View okButton,okLeftButton,okRightButton,okUpButton,okDownButton,homeButton,backButton,rewindButton,forwardButton;
    public View channelUpButton;
    public View channelDownButton;
    public View powerOffButton;
    public View tvButton;
    public View appsButton;
    public View inputButton;

    public View volumeUpButton;
    public View volumeDownButton;
    public CheckBox muteCheckBox;
    public View playButton;
    public View previousButton;
    public View nextButton;

    public View keyboardButton;

    View llmain1_android;
    /**
     * Index equals digit: onCreate wires slot 0 to Num0 through slot 9 to Num9, so all ten slots
     * must be filled before listeners are attached.
     */
    public View[] numberButtons = new View[10];

    /**
     * The two toggle buttons and the layouts they swap; dialpadToggleListener and
     * mouseToggleListener switch these views between VISIBLE, INVISIBLE and GONE.
     */
    View dialpadButton, mouseButton;
    LinearLayout ll_dialpad_android;
    View circleLayout, mouseLayout, ll_left_android, ll_right_android;

    /**
     * Shared host for the list, connection and pairing fragments; showFragment makes it visible
     * and resetUi sets it GONE, which uncovers the remote controls below.
     */
    View fragmentContainer;
    /**
     * The last fragment handed to showFragment, or the one the fragment manager restored into
     * R.id.content; the show methods test its type so the same kind of fragment is not replaced by
     * itself.
     */
    Fragment currentFragment;
    ic_TrackpadView trackpadView;
    View hiddenView;



    /**
     * Static, so the count lives in the class rather than in one activity instance; each power tap
     * adds one.
     */
    public static int powerToggleCount;
    String[] storagePermissions;

    /**
     * Chooses which key the play button sends; it starts false, so the first tap sends Pause and
     * sets it true, and the second sends Play and sets it false.
     */
    boolean isPlaying = false;

    /**
     * Built by connectService and reused by onPause for stopService; it stays null until the first
     * connect, so a pause before that stops nothing.
     */
    Intent serviceIntent = null;

    /**
     * The service object from the local binder, set in onServiceConnected and cleared in
     * onServiceDisconnected; the same object is installed as inputController.
     */
    ic_ClientListenerService listenerService = null;
    /**
     * Raw state code: 7 when no service is bound (the start value and after disconnect), 5 after
     * connectService while the service object has not arrived, and 6 once bound, at which point
     * getConnectionState reads the service's own State instead of returning this field.
     */
    int connectionState = 7;
    /**
     * True from a successful bindService until onPause or the disconnect path; onPause and
     * onServiceStopped check it so unbindService runs only for a live binding.
     */
    boolean isBound = false;
    /**
     * Set by onConnected and cleared by failure, error, disconnect and the 3, 4 and 7 states;
     * messageHandler and the hardware volume keys forward nothing while it is false.
     */
    boolean isRemoteConnected = false;
    /**
     * True only between onResume and onPause; service callbacks check it before changing the
     * screen or polling, and pairing requests arriving while it is false are cancelled.
     */
    boolean isResumed = false;

    /**
     * Each fragment is created lazily on first use and then reused, so a second show of the same
     * kind passes the same instance to showFragment.
     */
    PairingFragment pairingDialog = null;
    ConnectionFragment remoteFragment = null;
    private DeviceListFragment homeFragment = null;

    Handler mainHandler;


    /**
     * The last state syncConnectionState reported. It starts at 0, and getConnectionState returns
     * only 1 to 5 or 7, so the first sync after creation always reaches onConnectionStateChanged.
     */
    int lastState = 0;
    /**
     * Lazily built cache shared by all instances; indexed by a State ordinal, it holds 1 to 4 for
     * the four known constants and 0 for any other.
     */
    static int[] stateOrdinalMap;


    //===============================================================================================
    // Constants
    //===============================================================================================

    static final int REQUEST_CODE_RECORD_AUDIO = 1;


    //===============================================================================================
    // Field declarations
    //===============================================================================================

    EditorInfo editorInfo;
    /**
     * Anchor view for the microphone permission Snackbar, set to content_parent in onCreate.
     */
    View rootView;
    /**
     * Text and selection of the remote editor: set when input starts, replaced by the overlay's
     * contents when the keyboard is hidden, cleared by disconnectService, and read back through
     * getExtractedText when the overlay opens.
     */
    ExtractedText extractedText;
    TextView hintView;
    /**
     * Length of the overlay text at the previous afterTextChanged call; the hint animation runs
     * only when this and the new length cross between zero and non-zero.
     */
    int lastTextLength;
    /**
     * Non-null only while the keyboard overlay is up: ensureImeInterceptView creates it and the
     * hide branch of setImeMode sets it back to null.
     */
    private ic_ImeInterceptView imeInterceptView;
    /**
     * Inflated layout holding the intercept view and the hint; it is added to content_parent when
     * created and removed a few milliseconds after the overlay is hidden.
     */
    private View interceptContainer;


    //===============================================================================================
    // Input management
    //===============================================================================================

    /**
     * Reconnects when network connectivity comes back.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        // Alias for the outer activity; the anonymous listeners below keep the same kind of field
        // and reach activity state through it.
        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public void onReceive(Context context, Intent intent) {

            // True only for a connectivity broadcast that does not carry the no-connectivity flag,
            // so the network is available.
            boolean connectivityAvailable = ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            // if connectivity is available and we have no established RC connection to server
            if (connectivityAvailable && activity.getConnectionState() != 1) {

                // try connecting with info that may have changed
                if (!activity.connectIfDeviceSaved()) {
                    // With no saved device, no connection is attempted, so the current state is
                    // replayed through onConnectionStateChanged directly; state 7 with nothing
                    // saved, for example, brings up the device list.
                    activity.onConnectionStateChanged(activity.getConnectionState());
                }
            }
        }
    };

    /**
     * Forwards the intercepted IME input to the input controller.
     */
    private final ic_ImeInterceptView.InputInterceptor inputInterceptor = new ic_ImeInterceptView.InputInterceptor() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public Handler getHandler() {
            return null;
        }

        @Override
        public void closeConnection() {
        }

        // Each editing call below is forwarded to inputController when one is set and reports
        // false, null or 0 without one, so edits made before the service binds are not sent
        // anywhere.
        @Override
        public boolean setComposingRegion(int start, int end) {

            if (activity.inputController == null)
                return false;

            activity.inputController.setComposingRegion(start, end);

            return true;
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {

            if (activity.inputController == null)
                return false;

            activity.inputController.setComposingText(text, newCursorPosition);

            return true;
        }

        @Override
        public boolean setSelection(int start, int end) {

            if (activity.inputController == null)
                return false;

            activity.inputController.setSelection(start, end);

            return true;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {

            if (activity.inputController == null)
                return false;

            activity.inputController.deleteSurroundingText(beforeLength, afterLength);

            return true;
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            return false;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {

            // BACK key events are not forwarded
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                return false;

            if (activity.inputController == null)
                return false;

            // Only the key code and action reach the controller; meta state, repeat count and
            // timing in the KeyEvent are not passed on.
            activity.inputController.sendKeyEvent(event.getKeyCode(), event.getAction());

            return true;
        }

        @Override
        public boolean performContextMenuAction(int id) {

            if (activity.imeInterceptView == null) {
                return false;
            }

            // Cut and paste replace the remote text with the overlay's whole text: offsets 0 to
            // 99999 are marked as composing, that span is set to the local text and committed,
            // then the local caret moves to the end. Any other menu id returns false.
            switch (id) {

                case android.R.id.cut:
                case android.R.id.paste:

                    setComposingRegion(0, 99999);
                    setComposingText(activity.imeInterceptView.getText(), 99999);
                    finishComposingText();
                    activity.imeInterceptView.setSelection(activity.imeInterceptView.getText().length());

                    return true;
            }

            return false;
        }

        @Override
        public boolean finishComposingText() {

            if (activity.inputController == null)
                return false;

            activity.inputController.finishComposingText();

            return true;
        }

        @Override
        public int getCursorCapsMode(int cursorCapsMode) {

            // 0 means no capitalization flags, so with no controller the keyboard gets no
            // auto-caps hint.
            if (activity.inputController == null)
                return 0;

            return activity.inputController.getCursorCapsMode(cursorCapsMode);
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {

            // With no controller there is no remote text to report, so extraction and the text
            // queries below answer null.
            if (activity.inputController == null)
                return null;

            return activity.inputController.getExtractedText(request, flags);
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
            return false;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {

            if (activity.inputController == null)
                return false;

            activity.inputController.commitText(text, newCursorPosition);

            return true;
        }

        @Override
        public boolean commitCompletion(CompletionInfo completion) {

            if (activity.inputController == null)
                return false;

            activity.inputController.commitCompletion(completion);

            return true;
        }

        @Override
        public boolean commitCorrection(CorrectionInfo correctionInfo) {
            return false;
        }

        @Override
        public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
            return false;
        }

        @Override
        public CharSequence getSelectedText(int flags) {

            if (activity.inputController == null)
                return null;

            return activity.inputController.getSelectedText(flags);
        }

        @Override
        public CharSequence getTextAfterCursor(int length, int flags) {

            if (activity.inputController == null)
                return null;

            return activity.inputController.getTextAfterCursor(length, flags);
        }

        @Override
        public CharSequence getTextBeforeCursor(int length, int flags) {

            if (activity.inputController == null)
                return null;

            return activity.inputController.getTextBeforeCursor(length, flags);
        }


        @Override
        public boolean beginBatchEdit() {

            if (activity.inputController == null)
                return false;

            activity.inputController.beginBatchEdit();

            return true;
        }

        @Override
        public boolean endBatchEdit() {

            if (activity.inputController == null)
                return false;

            activity.inputController.endBatchEdit();

            return true;
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            return false;
        }

        @Override
        public boolean performEditorAction(int editorAction) {

            if (activity.inputController == null)
                return false;

            activity.inputController.performEditorAction(editorAction);

            return true;
        }

        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode) {

            if (activity.inputController == null)
                return false;

            activity.inputController.requestCursorUpdates(cursorUpdateMode);

            return true;
        }

        @Override
        public boolean reportFullscreenMode(boolean enabled) {

            return false;
        }
    };


    /**
     * The IME host that setImeMode reads text and editor info from; it starts as this activity, is
     * set to null in onDestroy and is set to this again by resetUi.
     */
    Smartic_ImeHost host = this;
    /**
     * Tracks whether the keyboard overlay is requested; setImeMode sets it and toggleIme flips it.
     */
    boolean isImeActive = false;
    /**
     * The bound service or null; every send path here checks it, so a tap before binding or after
     * disconnect sends nothing.
     */
    Smartic_InputController inputController = null;
    private ic_TrackpadView.Listener trackpadListener = new TrackpadListener(this);
    /**
     * onCreate attaches this to the view held in inputButton, so that button sends the Menu key
     * rather than an input-switch key.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public void onClick(View v) {
            activity.sendKey(Smartic_RemoteKey.Menu.getKeyCode());
        }
    };

    /**
     * Attached to the mute checkbox; each tap sends the Mute key through sendKey.
     */
    private View.OnClickListener muteClickListener = new View.OnClickListener() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public void onClick(View v) {
            if (!activity.muteCheckBox.isChecked() && activity.muteCheckBox.isChecked()) {
                return;
            }
            activity.sendKey(Smartic_RemoteKey.Mute.getKeyCode());
        }
    };

    private View.OnTouchListener volumeTouchListener = new View.OnTouchListener() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Sends once per press, on the down event. Returns false so the view still handles
            // the touch normally.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // One listener serves both volume views, so the key is chosen from the view id; a view
            // with any other id sends nothing.
            final int viewId = v.getId();
            if (viewId == R.id.volume_down_android)
                activity.sendKey(Smartic_RemoteKey.VolumeDown.getKeyCode());
            else if (viewId == R.id.volume_up_android)
                activity.sendKey(Smartic_RemoteKey.VolumeUp.getKeyCode());
            return false;
        }
    };

    /**
     * Attached to the play button; each tap sends one key and flips isPlaying, so taps alternate
     * between the two keys.
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public void onClick(View v) {
            if (activity.isPlaying) {
                activity.sendKey(Smartic_RemoteKey.Play.getKeyCode());
                activity.isPlaying = false;
            } else {
                activity.sendKey(Smartic_RemoteKey.Pause.getKeyCode());
                activity.isPlaying = true;
            }
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public void onClick(View v) {
            activity.sendKey(Smartic_RemoteKey.Next.getKeyCode());
        }
    };

    private View.OnClickListener previousClickListener = new View.OnClickListener() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public void onClick(View v) {
            activity.sendKey(Smartic_RemoteKey.Prev.getKeyCode());
        }
    };

    private View.OnClickListener rewindClickListener = new View.OnClickListener() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public void onClick(View v) {
            activity.sendKey(Smartic_RemoteKey.Rewind.getKeyCode());
        }
    };

    private View.OnClickListener forwardClickListener = new View.OnClickListener() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public void onClick(View v) {
            activity.sendKey(Smartic_RemoteKey.Forward.getKeyCode());
        }
    };

    private View.OnClickListener dialpadToggleListener = new View.OnClickListener() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public void onClick(View view) {

            // A visible dialpad is swapped back for the directional circle. Otherwise the dialpad
            // and both side columns appear, and the circle becomes INVISIBLE rather than GONE, so
            // it keeps the space it takes in the layout.
            if (activity.ll_dialpad_android.getVisibility() == View.VISIBLE) {
                activity.ll_dialpad_android.setVisibility(View.GONE);
                activity.circleLayout.setVisibility(View.VISIBLE);
                activity.mouseLayout.setVisibility(View.GONE);
            } else {
                activity.llmain1_android.setVisibility(View.VISIBLE);
                activity.ll_dialpad_android.setVisibility(View.VISIBLE);
                activity.circleLayout.setVisibility(View.INVISIBLE);
                activity.mouseLayout.setVisibility(View.GONE);
                activity.ll_left_android.setVisibility(View.VISIBLE);
                activity.ll_right_android.setVisibility(View.VISIBLE);

            }
            if (activity.mouseLayout.getVisibility() == View.VISIBLE) {
                activity.llmain1_android.setVisibility(View.VISIBLE);
                activity.ll_dialpad_android.setVisibility(View.VISIBLE);
                activity.mouseLayout.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener mouseToggleListener = new View.OnClickListener() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public void onClick(View view) {
            // Either branch hides the dialpad, so the mouse pad and the dialpad are never both
            // visible after this; the circle's visibility is not touched here.
            if (activity.mouseLayout.getVisibility() == View.VISIBLE) {
                activity.ll_dialpad_android.setVisibility(View.GONE);
                activity.mouseLayout.setVisibility(View.GONE);
            } else {
                activity.mouseLayout.setVisibility(View.VISIBLE);
                activity.ll_dialpad_android.setVisibility(View.GONE);
            }
        }
    };
    private View.OnClickListener inputToggleListener = new View.OnClickListener() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public void onClick(View view) {
            activity.toggleVoiceInput();
        }
    };

    private View.OnClickListener keyboardListener = new View.OnClickListener() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public void onClick(View v) {
            activity.toggleIme();
        }
    };
    /**
     * Receives the binding made in connectService. On connect, the listener is registered,
     * connectionState becomes 6 so getConnectionState reads the live service state, the service
     * becomes the input controller, and the state is synced. Disconnect undoes each step.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // The cast assumes the binder is ic_ClientListenerService's LocalBinder, as it is for
            // a service in this process; any other binder type throws ClassCastException here.
            activity.listenerService = ((ic_ClientListenerService.LocalBinder) service).getService();
            activity.listenerService.setListener(clientCallback);

            activity.isBound = true;
            activity.connectionState = 6;

            activity.setInputController(activity.listenerService);
            activity.syncConnectionState();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Also called directly by onServiceStopped with a null name; resetting to 7 makes
            // onConnectionStateChanged disconnect and, with no saved device, bring back the device
            // list.
            activity.listenerService = null;
            activity.isBound = false;
            activity.connectionState = 7;

            activity.setInputController(null);
            activity.syncConnectionState();
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so setActive calls run there.
     */
    private final Handler messageHandler = new Handler() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

        @Override
        public void handleMessage(Message msg) {
            ic_ClientListenerService service;
            boolean enabled;
            // Message 1 turns the service active and message 2 inactive; both are dropped while no
            // service is held or the remote is not connected, and any other what value is ignored.
            switch (msg.what) {
                case 1:
                    if (activity.listenerService == null || !activity.isRemoteConnected) {
                        return;
                    }
                    service = activity.listenerService;
                    enabled = true;
                    break;
                case 2:
                    if (activity.listenerService == null || !activity.isRemoteConnected) {
                        return;
                    }
                    service = activity.listenerService;
                    enabled = false;
                    break;
                default:
                    return;
            }
            service.setActive(enabled);
        }
    };
    /**
     * Registered on the service in onServiceConnected; it turns session events into flag changes,
     * fragment switches and syncConnectionState calls, and leaves several events without handling.
     */
    private final ic_ClientListenerService.Listener clientCallback = new ic_ClientListenerService.Listener() {

        final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;
        // Set after the first voice level and cleared when voice input starts or stops; nothing
        // here reads it except to set it.
        private boolean stateReported = false;

        @Override
        public void onServiceStopped() {
            // Releases the binding, then reuses the disconnect path with a null component so the
            // activity state resets just as on a real unbind.
            if (this.activity.isBound) {
                // unbindService throws IllegalArgumentException for a connection that is not
                // registered, so it runs only while a binding is recorded.
                this.activity.unbindService(this.activity.serviceConnection);
            }
            // unbindService does not itself call onServiceDisconnected, so the callback is invoked
            // here to clear the service, controller and state.
            this.activity.serviceConnection.onServiceDisconnected(null);
        }

        @Override
        public void onStartInput(Smartic_Client session, EditorInfo info, boolean restarting, ExtractedText text) {

            // Both values are stored before showIme because setImeMode reads them back through the
            // host getters when it fills the overlay.
            this.activity.setExtractedText(text);
            this.activity.editorInfo = info;

            this.activity.showIme();
        }

        @Override
        public void onSessionState(Smartic_Client session, Smartic_Result result) {

            if (!result.isActive())
                return;
            if(this.activity.inputController==null)
                return;
        }

        @Override
        public void onCompletions(Smartic_Client session, CompletionInfo[] completions) {
            // applyCompletions drops the list when the overlay is not open.
            this.activity.applyCompletions(completions);
        }

        @Override
        public void onVoiceLevel(Smartic_Client session, int level) {

            this.activity.onVoiceLevel(level);

            if (stateReported)
                return;

            stateReported = true;
        }

        @Override
        public void onConnectFailed(Smartic_Client session) {
            // Clearing the flag stops polls and hardware volume forwarding; syncConnectionState
            // then recomputes the state from the service and reports it only if it changed.
            this.activity.isRemoteConnected = false;

            this.activity.syncConnectionState();
        }

        @Override
        public void onSessionUpdated(Smartic_Client session) {
            this.activity.syncConnectionState();
        }

        @Override
        public void onSessionError(Smartic_Client session, int status) {
            // Unlike a connect failure, an error forgets the saved device, so neither the
            // connectivity receiver nor onResume reconnects to it, and onConnectionStateChanged is
            // called directly so the screen reacts even if the state equals lastState.
            this.activity.isRemoteConnected = false;
            this.activity.clearSavedDevice();
            this.activity.onConnectionStateChanged(this.activity.getConnectionState());
        }

        @Override
        public void onSessionChanged(Smartic_Client session) {
            this.activity.syncConnectionState();
        }

        @Override
        public void onCodeReceived(Smartic_Client session, int status) {
        }

        @Override
        public void onDisconnected(Smartic_Client session) {
            this.activity.isRemoteConnected = false;
            // runOnUiThread runs the runnable at once when already on the UI thread and posts it
            // otherwise, so the unbind and state reset may come before or after the sync below.
            if (Smartic_DeviceStore.getSavedDevice(this.activity) != null && activity.isResumed) {
                activity.runOnUiThread(new DisconnectRunnable(this));
            }
            if (activity.isResumed)
                this.activity.syncConnectionState();
        }

        @Override
        public void onPairingRequired(Smartic_Client session) {
            // While paused, nothing can show the pairing fragment, so the pending pairing is
            // cancelled on the service instead of being left waiting.
            if (activity.isResumed) {
                this.activity.showPairingDialog();
            } else if (activity.listenerService != null) {
                activity.listenerService.cancelPairing();
            }
        }

        // Carries the listener to the UI thread so onServiceStopped, which unbinds and resets
        // state, runs there.
        class DisconnectRunnable implements Runnable {

            final ic_ClientListenerService.Listener listener;

            DisconnectRunnable(ic_ClientListenerService.Listener callback) {
                this.listener = callback;
            }

            @Override
            public void run() {
                this.listener.onServiceStopped();
            }
        }


        @Override
        public void onHideIme(Smartic_Client session) {
            this.activity.hideIme();
        }

        @Override
        public void onVoiceStarted(Smartic_Client session) {
            stateReported = false;

            this.activity.onVoiceStarted();
        }

        @Override
        public void onEvent(Smartic_Client session, int errorCode, Bundle args) {
        }

        @Override
        public void onException(Smartic_Client session, Exception ex) {
            boolean timedOut = ex instanceof Smartic_Client.ResponseTimeoutException;
        }

        @Override
        public void onData(Smartic_Client session, String type, Map<String, String> headers, byte[] data) {
        }

        @Override
        public void onVoiceStopped(Smartic_Client session) {
            stateReported = false;

            this.activity.onVoiceStopped();
        }

        @Override
        public void onPlaybackChanged(Smartic_Client session, boolean playing) {
        }

        @Override
        public void onConnected(Smartic_Client session) {
            // The flag is set before polling because messageHandler ignores messages while it is
            // false; the poll is skipped while paused, and onInitialState is an empty hook.
            this.activity.isRemoteConnected = true;

            if (activity.isResumed)
                this.activity.sendPollMessage();

            onInitialState(session);
        }

        private void onInitialState(Smartic_Client session) {
        }
    };

    /**
     * Clears any pending message first, including a delayed 2 left by onPause, so only the latest
     * request counts; a resume within 1000 ms of a pause cancels the deactivation and reactivates
     * at once.
     */
    private void sendPollMessage() {
        this.messageHandler.removeCallbacksAndMessages(null);
        this.messageHandler.sendEmptyMessage(1);
    }

    /**
     * Replaces any pending message with a deactivation that fires after 1000 ms unless a later
     * poll call clears it first.
     */
    private void sendDelayedPoll() {
        this.messageHandler.removeCallbacksAndMessages(null);
        this.messageHandler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Reports a state only when it differs from the last one reported, so repeated callbacks with
     * the same state do not rebuild the screen.
     */
    private void syncConnectionState() {
        int state = getConnectionState();
        if (this.lastState != state) {
            this.lastState = state;
            onConnectionStateChanged(state);
        }
    }

    /**
     * Builds a table indexed by State ordinal: CONNECTED gives 1, CONNECTING 2, DISCONNECTED 3 and
     * NO_CONNECTION 4. A constant missing from the enum at run time raises NoSuchFieldError, which
     * is caught so its slot stays 0 and getConnectionState maps it to 7. The table is cached in a
     * static field on first use.
     */
    private static int[] getStateOrdinalMap() {
        if (stateOrdinalMap != null) {
            return stateOrdinalMap;
        }
        int[] iArr = new int[ic_ClientListenerService.State.values().length];
        try {
            iArr[ic_ClientListenerService.State.CONNECTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[ic_ClientListenerService.State.CONNECTING.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            iArr[ic_ClientListenerService.State.DISCONNECTED.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            iArr[ic_ClientListenerService.State.NO_CONNECTION.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        stateOrdinalMap = iArr;
        return iArr;
    }

    /**
     * @return whether or not the required {@link Manifest.permission#RECORD_AUDIO}
     * permission is granted.
     */
    private boolean hasRecordAudioPermission() {

        // ContextCompat performs the runtime check on API 23 and later and falls back to the older
        // permission check below that.
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Asks user for {@link Manifest.permission#RECORD_AUDIO} permission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestRecordAudioPermission() {

        // The result comes back to onRequestPermissionsResult under REQUEST_CODE_RECORD_AUDIO,
        // which starts voice input when the permission is granted.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                REQUEST_CODE_RECORD_AUDIO);
    }

    /**
     * Animates the hint view color.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void animateHintColor(ViewPropertyAnimator animator,
                                  TextView hint,
                                  int color) {

        // animate text color (KITKAT and above)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // Splits the target and the current color into 8-bit channels, dropping alpha; for
            // example 0xFF336699 gives red 51, green 102 and blue 153.
            int red = (color & 0x00FF0000) >> 16;
            int green = (color & 0x0000FF00) >> 8;
            int blue = color & 0x000000FF;

            int currentRed = (hint.getCurrentTextColor() & 0x00FF0000) >> 16;
            int currentGreen = (hint.getCurrentTextColor() & 0x0000FF00) >> 8;
            int currentBlue = hint.getCurrentTextColor() & 0x000000FF;

            animator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    // Each channel moves linearly from the current value to the target; at
                    // fraction 0.5 with current red 255 and target 51, red is 0.5 × 51 + 0.5 × 255
                    // = 153. Alpha is forced to 0xFF, so the hint stays opaque while the color
                    // changes.
                    float lerp = animation.getAnimatedFraction();
                    int splineRed = ((int) (lerp * red + (1 - lerp) * currentRed)) & 0xFF;
                    int splineGreen = ((int) (lerp * green + (1 - lerp) * currentGreen)) & 0xFF;
                    int splineBlue = ((int) (lerp * blue + (1 - lerp) * currentBlue)) & 0xFF;
                    int newColor = 0xFF000000 + (splineRed << 16) + (splineGreen << 8) + splineBlue;
                    // Writes to the activity's hintView field rather than the hint parameter; the
                    // only caller passes that same view.
                    activity.hintView.setTextColor(newColor);
                }
            });
        } else {

            hint.setTextColor(color);
        }
    }

    /**
     * Shows or hides the IME intercept view.
     *
     * @param enabled whether the IME should be shown
     */
    private void setImeMode(boolean enabled) {

        // Turning on fills and shows the overlay from the host's stored text and editor info;
        // turning off copies the overlay's text back into extractedText and schedules the
        // overlay's removal.
        isImeActive = enabled;

        if (isImeActive) {

            // Returns the existing overlay when one is up, so repeated show calls reuse it instead
            // of inflating another.
            imeInterceptView = ensureImeInterceptView();

            // grab and place current IME opened data
            ExtractedText extractedText = host.getExtractedText();
            EditorInfo editorInfo = host.getEditorInfo();

            imeInterceptView.setEditorInfo(editorInfo);
            // With no extracted text, setText is not called, so a newly inflated overlay starts
            // empty.
            if (extractedText != null) {

                imeInterceptView.setText(extractedText.text);
                imeInterceptView.setSelection(extractedText.selectionStart, extractedText.selectionEnd);
            }

            imeInterceptView.showKeyboard();

            // Set IME hint
            if (editorInfo != null) {

                hintView.setText(editorInfo.hintText);

                // A non-empty hint is set INVISIBLE, keeping its place in the layout for the size
                // and color animations, while an empty hint is removed from the layout with GONE.
                if (!TextUtils.isEmpty(editorInfo.hintText)) {

                    hintView.setVisibility(View.INVISIBLE);
                } else {

                    hintView.setVisibility(View.GONE);
                }
            } else {

                hintView.setText("");
                hintView.setVisibility(View.GONE);
            }
        } else {

            // if IME is open
            if (imeInterceptView != null) {

                // The keyboard is closed and the editor info detached before the text is read,
                // then the text and selection are saved so a later showIme restores them even
                // without a new onStartInput.
                imeInterceptView.hideKeyboard();
                imeInterceptView.setEditorInfo(null);

                ExtractedText extractedText = new ExtractedText();
                extractedText.text = imeInterceptView.getText();
                extractedText.selectionStart = imeInterceptView.getSelectionStart();
                extractedText.selectionEnd = imeInterceptView.getSelectionEnd();

                setExtractedText(extractedText);

                // The container is captured in a final local because imeInterceptView is set to
                // null at once; a show within the delay builds a new container while this old one
                // is still removed.
                final View view = interceptContainer;

                // remove intercept view
                new Handler()
                        .postDelayed(new Runnable() {

                            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

                            @Override
                            public void run() {
                                ((ViewGroup) view.getParent()).removeView(view);
                            }
                        }, 5);

                // Alpha 0 hides the container at once while its removal waits out the 5 ms delay.
                view.setAlpha(0.0f);

                imeInterceptView = null;
            }
        }
    }

    //===============================================================================================
    // Internal handlers
    //===============================================================================================

    private boolean isFragmentActive(Fragment fragment) {
        // A fragment counts as active only while it is attached, not being removed, and has a
        // view, so updates never reach a fragment without a view.
        return fragment != null && !fragment.isRemoving() && !fragment.isDetached() && fragment.getView() != null;
    }

    private void refreshRemoteFragment() {
        // The state is pushed only while resumed, with the connection fragment active and the
        // current one on screen.
        if (this.isResumed && isFragmentActive(this.remoteFragment) && (this.currentFragment instanceof ConnectionFragment)) {
            this.remoteFragment.updateConnectionState(getConnectionState());
        }
    }

    /**
     * Maps a state code to the screen. 1, 5 and 6 go straight to the shared tail; 3 forgets the
     * device and disconnects; 4 and 7 disconnect and keep the device; any other code, such as 2
     * (CONNECTING), picks a fragment from whether a device is saved.
     */
    private void onConnectionStateChanged(int connectionState) {
        switch (connectionState) {
            case 1:
            case 5:
            case 6:
                break;
            // A DISCONNECTED service state clears the saved device before the store is read again,
            // then shows the connection fragment if the store still returns a device and the
            // device list otherwise; this case returns before the shared tail.
            case 3:
                this.isRemoteConnected = false;
                clearSavedDevice();
                disconnectService();
                if (Smartic_DeviceStore.getSavedDevice(this) != null) {
                    showRemoteFragment(false);
                    return;
                } else {
                    showHomeFragment();
                    return;
                }
            case 4:
            case 7:
                this.isRemoteConnected = false;
                disconnectService();
                // With no TV to connect to, the list of TVs stays in front (the reset below hid it).
                if (Smartic_DeviceStore.getSavedDevice(this) == null) {
                    showHomeFragment();
                    return;
                }
                break;
            // Reached by 2 and by any code not listed above; it only chooses between the
            // connection fragment and the device list and returns before the shared tail.
            default:
                if (Smartic_DeviceStore.getSavedDevice(this) != null) {
                    showRemoteFragment(false);
                    return;
                } else {
                    showHomeFragment();
                    return;
                }
        }
        // Shared tail for 1, 5, 6, and for 4 or 7 with a saved device: resetUi hides the fragment
        // container, a connected remote is made active at once, and the connection fragment gets
        // the new state if it is current.
        resetUi();
        if (this.isRemoteConnected) {
            sendPollMessage();
        }
        if (this.currentFragment instanceof ConnectionFragment) {
            refreshRemoteFragment();
        }
    }

    private void showFragment(Fragment fragment) {
        this.fragmentContainer.setVisibility(View.VISIBLE);
        this.currentFragment = fragment;
        // commitAllowingStateLoss lets service callbacks swap fragments after the state is saved,
        // where commit would throw IllegalStateException; such a change can be lost if the
        // activity is rebuilt.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }

    private void showRemoteFragment(boolean justCreated) {
        // With the connection fragment already current and not a forced show, only its state is
        // refreshed; otherwise the single reused instance is shown after cancelling pending polls
        // and scheduling deactivation in 1000 ms.
        if ((this.currentFragment instanceof ConnectionFragment) && !justCreated) {
            refreshRemoteFragment();
            return;
        }
        if (this.remoteFragment == null) {
            this.remoteFragment = new ConnectionFragment();
        }
        sendDelayedPoll();
        showFragment(this.remoteFragment);
    }

    //===============================================================================================
    // Events
    //===============================================================================================

    /**
     * Sends a key press (down and up) to the input controller.
     *
     * @param key the key code to send
     */
    private void sendKey(int key) {

        // A tap becomes a down event followed at once by an up event; with no controller both are
        // dropped without any message.
        if (inputController != null) {

            inputController.sendKeyEvent(key, KeyEvent.ACTION_DOWN);
            inputController.sendKeyEvent(key, KeyEvent.ACTION_UP);
        }
    }

    /**
     * Triggers voice recording unless {@link Manifest.permission#RECORD_AUDIO} permission is not
     * granted.
     * If permissions is not granted, asks for it.
     */
    private void startVoiceInput() {

        // Needs inputController to be set; toggleVoiceInput checks it before calling here, and
        // without the permission the request goes out and voice starts from the permission result.
        if (hasRecordAudioPermission()) {

            inputController.startVoiceInput();
        } else {

            requestRecordAudioPermission();
        }
    }

    /**
     * Creates the IME <i>intercept</i> view.
     * Aborts if already created.
     *
     * @return the new created view.
     */
    private ic_ImeInterceptView ensureImeInterceptView() {

        if (imeInterceptView == null) {

            // The overlay goes into content_parent, the same view used as rootView; inflating with
            // attachToRoot false gives the container that parent's layout params before it is
            // added as its last child.
            ViewGroup decorView = getWindow().getDecorView().findViewById(R.id.content_parent);

            interceptContainer =
                    LayoutInflater.from(this).inflate(R.layout.smartime_intercept_android,
                            decorView,
                            false);

            // A click that reaches the container itself closes the keyboard overlay.
            interceptContainer.setOnClickListener(new View.OnClickListener() {

                final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

                @Override
                public void onClick(View v) {

                    activity.hideIme();
                }
            });

            imeInterceptView = interceptContainer.findViewById(R.id.ime_intercept);
            imeInterceptView.setInterceptor(inputInterceptor);

            // Sizes
            final int hintBigHeight = getResources().getDimensionPixelSize(R.dimen.ime_editor_hint_text_size);
            final int hintSmallHeight = getResources().getDimensionPixelSize(R.dimen.ime_editor_text_size);
            final int translationY = hintSmallHeight +
                    getResources().getDimensionPixelSize(R.dimen.ime_editor_text_vertical_margin);
            final float scaleRatio = (float) hintSmallHeight / (float) hintBigHeight;

            // Colors
            final int hintFocusedColorUnfocused = getResources().getColor(R.color.ime_editor_hint_text_color_unfocused);
            final int hintFocusedColor = getResources().getColor(R.color.ime_editor_hint_text_color);

            // Interpolators
            final Interpolator hintInterpolator = createHintInterpolator();

            // The hint starts in its resting state, scaled from its top-left corner, half
            // transparent and shifted down, which is the state the shrink animation returns it to.
            hintView = interceptContainer.findViewById(R.id.hint);
            hintView.setPivotX(0);
            hintView.setPivotY(0);
            hintView.setAlpha(0.5f);
            hintView.setScaleX(scaleRatio);
            hintView.setScaleY(scaleRatio);
            hintView.setTranslationY(translationY);

            // Reset for the new view so the first typed character counts as empty to non-empty.
            lastTextLength = 0;
            imeInterceptView.addTextChangedListener(new TextWatcher() {

                final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

                @Override
                public void afterTextChanged(Editable editable) {

                    // Going from empty to non-empty starts the animation that enlarges the hint;
                    // only a change to empty text goes on to the animation below that shrinks it.
                    if (editable.length() != 0 || lastTextLength == 0) {

                        // Trace from empty: typing "a" (length 1, last 0) enlarges the hint;
                        // typing "b" (2, last 1) only records 2; deleting everything (0, last 2)
                        // falls through to the shrink below; empty to empty records 0 and does
                        // nothing.
                        if (editable.length() != 0 && lastTextLength == 0) {

                            // forge animator
                            hintView.clearAnimation();
                            ViewPropertyAnimator animator = hintView.animate()
                                    .translationY(0)
                                    .scaleX(1.0f)
                                    .scaleY(1.0f)
                                    .alpha(1.0f)
                                    .setDuration(5);

                            if (hintInterpolator != null) {

                                animator.setInterpolator(hintInterpolator);
                            }
                        }

                        lastTextLength = editable.length();
                        return;
                    }

                    // forge animator
                    hintView.clearAnimation();
                    // Returns the hint to the resting size, position and alpha set when the view
                    // was created; unlike the enlarge step, this one also moves the color to the
                    // unfocused color.
                    ViewPropertyAnimator animator = hintView.animate()
                            .translationY(translationY)
                            .scaleX(scaleRatio)
                            .scaleY(scaleRatio)
                            .alpha(0.5f)
                            .setDuration(5);

                    if (hintInterpolator != null) {

                        animator.setInterpolator(hintInterpolator);
                    }

                    // animate the hint color
                    animateHintColor(animator,
                            hintView,
                            hintFocusedColorUnfocused);

                    lastTextLength = editable.length();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            // Added only once, on the first build; later calls return the existing view.
            decorView.addView(interceptContainer);
        }

        return imeInterceptView;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Interpolator createHintInterpolator() {

        // Returning null leaves both animators with their default interpolator, since the callers
        // check for null before setting one.
        return null;
    }

    public void applyCompletions(CompletionInfo[] completions) {

        // Completions arriving while the overlay is closed are not kept.
        if (imeInterceptView != null) {

            imeInterceptView.displayCompletions(completions);
        }
    }

    /**
     * @return whether voice input is currently active
     */
    public boolean isVoiceInputActive() {

        // False with no controller.
        if (inputController != null) {

            // Delegates to the controller.
            return inputController.isVoiceInputActive();
        }

        return false;
    }

    /**
     * Starts or stops voice input.
     */
    public void toggleVoiceInput() {

        // Does nothing while no controller is set, so the microphone view has no effect before the
        // service binds.
        if (inputController != null) {

            if (inputController.isVoiceInputActive()) {

                stopVoiceInput();
            } else {

                startVoiceInput();
            }
        }
    }

    /**
     * Stops voice input.
     */
    public void stopVoiceInput() {

        if (inputController != null) {

            inputController.stopVoiceInput();
        }
    }

    public void toggleIme() {

        // Flips the requested state; each call either builds and shows the overlay or saves its
        // text and removes it.
        setImeMode(!isImeActive);
    }

    public void showIme() {

        setImeMode(true);
    }

    public void hideIme() {

        setImeMode(false);
    }

    /**
     * Check if there is a saved device to connect to and connects accordingly.
     *
     * @return whether a saved device was found
     */
    public boolean connectIfDeviceSaved() {

        // Only the presence of a saved device matters here; the device itself is not passed on, as
        // connectService only starts and binds the service.
        DeviceInfo selected = Smartic_DeviceStore.getSavedDevice(this);

        if (selected == null) {
            return false;
        }

        connectService();
        return true;
    }

    public void disconnectService() {

        // Cached editor state belongs to the old session, so it is dropped and a later overlay
        // opens empty; the service is asked to disconnect but stays bound.
        extractedText = null;
        editorInfo = null;

        if (listenerService != null) {
            listenerService.disconnect();
        }
    }

    public void connectService() {

        // The service is started as well as bound, so it keeps running after the unbind in onPause
        // until stopService is called there.
        serviceIntent = new Intent(this, ic_ClientListenerService.class);

        startService(serviceIntent);

        // isBound is set as soon as the bind is asked for, so a pause before onServiceConnected
        // still unbinds it.
        if (!this.isBound) {
            this.isBound = bindService(serviceIntent, this.serviceConnection, BIND_AUTO_CREATE);
        }

        // 5 is set only while no service object has arrived; when one is already bound the field
        // stays 6 and the state comes from the service.
        if (listenerService == null) {
            connectionState = 5;
        }
        syncConnectionState();
    }

    /**
     * @return the current connection state
     */
    public int getConnectionState() {

        // Only 6 defers to the service; 5 and 7 are returned as stored, and a 6 with no service
        // held is rewritten to 7 and returned.
        if (connectionState != 6) {
            return connectionState;
        }

        if (listenerService == null) {
            connectionState = 7;
            return connectionState;
        }

        // Translates the service State through the ordinal table, so CONNECTED gives 1 and
        // NO_CONNECTION gives 4; a slot of 0 gives 7.
        switch (getStateOrdinalMap()[listenerService.getState().ordinal()]) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 7;
        }
    }

    /**
     * Sets the {@link #extractedText} field to the given value.
     *
     * @param extractedText the {@link ExtractedText} to set
     */
    public void setExtractedText(ExtractedText extractedText) {

        this.extractedText = extractedText;
    }

    /**
     * Clears the saved device.
     */
    public void clearSavedDevice() {

        // The application context is used for the store.
        Smartic_DeviceStore.saveDevice(getApplicationContext(), null);
    }

    /**
     * displays microphone access permissions snackbar.
     */
    public void showMicPermissionSnackbar() {

        // LENGTH_LONG keeps the hint on screen long enough for the user to reach the action
        // button.
        Snackbar snackbar = Snackbar.make(rootView,
                R.string.permission_mic_hint_text,
                Snackbar.LENGTH_LONG)
                .setAction(R.string.permission_mic_snackbar_button,
                        new View.OnClickListener() {

                            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

                            @Override
                            public void onClick(View v) {

                                // open up the native application info settings
                                // to allow the user to enable the Microphone permission
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + activity.getPackageName()));
                                // Opens the system screen for this app's details, where the
                                // microphone permission can be turned on.
                                startActivity(intent);
                            }
                        });
        // snackbar_text is the Material library's message view; its line limit comes from a
        // resource so a long hint is not cut to the default.
        TextView mainTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        mainTextView.setMaxLines(this.getResources().getInteger(R.integer.mic_snackbar_max_lines));
        snackbar.show();
    }

    @Override
    public void onHostStopped() {
    }

    /**
     * Called when the {@link ExtractedText} is queried.
     *
     * @return Structure providing the extended context for editor-to-IME
     */
    @Override
    public ExtractedText getExtractedText() {

        return extractedText;
    }

    /**
     * Called when the {@link EditorInfo} is queried.
     *
     * @return {@link EditorInfo} Descriptor of editor information.
     */
    @Override
    public EditorInfo getEditorInfo() {

        return editorInfo;
    }

    @Override
    public void onHostStarted() {
    }

    /**
     * Saves the selected device and connects to it.
     */
    @Override
    public void onDeviceSelected(DeviceInfo deviceInfo) {

        // Saving first matters: connectIfDeviceSaved in later onResume calls and connectivity
        // changes reconnect only while a device is stored.
        Smartic_DeviceStore.saveDevice(this, deviceInfo);
        connectService();
    }

    public void onConnectRequested() {

        connectService();
    }

    @Override
    public void onDevicesChanged() {
    }

    @Override
    public void onWifiDisabled() {
    }

    @Override
    public void onSearchStarted() {
    }

    /**
     * Called when the pairing process is cancelled.
     */
    @Override
    public void onPairingCancel() {

        // Pairing is cancelled on the service if one is held, the dialog closes and the device
        // list returns, and the remote panel is reset to the circle layout with the dialpad and
        // mouse pad hidden.
        if (listenerService != null) {
            listenerService.cancelPairing();
        }
        pairingDialog.dismiss();
        showHomeFragment();
        ll_dialpad_android.setVisibility(View.GONE);
        llmain1_android.setVisibility(View.VISIBLE);
        circleLayout.setVisibility(View.VISIBLE);
        mouseLayout.setVisibility(View.GONE);
    }

    /**
     * Called when a PIN is set during the pairing process.
     *
     * @param pin the received PIN entered by the user.
     */
    @Override
    public void onPairingSubmit(String pin) {

        // The PIN is forwarded only while a service is held; the dialog closes either way.
        if (listenerService != null) {
            listenerService.sendPin(pin);
        }
        pairingDialog.dismiss();
        // The connection dialog takes the PIN dialog's place, so a refused PIN can bring it back.
        showRemoteFragment(true);
        // Reports any state change after the fragment switch, since sending the PIN may not raise
        // a callback of its own.
        syncConnectionState();
    }

    /**
     * Empty hooks: clientCallback calls the three voice methods, and resetUi calls onVoiceStarted
     * while voice input runs.
     */
    public void onVoiceLevel(int level) {

    }

    public void onVoiceStarted() {

    }

    public void onVoiceStopped() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartremote_android_layout);
        // The banner is loaded into adViewContainer.
        new AdsManager(this, null, null).loadBanner((LinearLayout) findViewById(R.id.adViewContainer));

        TextView title_txt = findViewById(R.id.title);
        // A missing "title" extra gives null, which TextView shows as empty text.
        title_txt.setText(getIntent().getStringExtra("title"));
        // While connected, a tap on the title shows the connection dialog (Disconnect); another hides it.
        title_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title does nothing unless the state is 1, CONNECTED.
                if (getConnectionState() != 1) {
                    return;
                }
                if (fragmentContainer.getVisibility() == View.VISIBLE) {
                    resetUi();
                } else {
                    showRemoteFragment(true);
                }
            }
        });
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // After recreation the fragment manager may already hold a fragment in R.id.content, so it
        // is read first and showHomeFragment below skips a DeviceListFragment already in place.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        fragmentContainer = findViewById(R.id.fragmentandroid);
        trackpadView = findViewById(R.id.trackpad_android);
        trackpadView.setListener(trackpadListener);
        // A handler on the main looper, created once per activity.
        mainHandler = new Handler(Looper.getMainLooper());

        // The device list is the first screen; onResume may replace it when a saved device starts
        // connecting.
        showHomeFragment();

        storagePermissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        dialpadButton = findViewById(R.id.btn_dialpad2_android);
        mouseButton = findViewById(R.id.btn_mouse_android);
        mouseButton.setOnClickListener(mouseToggleListener);
        dialpadButton.setOnClickListener(dialpadToggleListener);
        circleLayout = findViewById(R.id.ll_circle_android);
        llmain1_android = findViewById(R.id.llmain1_android);
        mouseLayout = findViewById(R.id.ll_mouse_android);

        ll_dialpad_android = findViewById(R.id.ll_dialpad_android);
        ll_right_android = findViewById(R.id.ll_right_android);
        ll_left_android = findViewById(R.id.ll_left_android);

        powerOffButton = findViewById(R.id.powerOff_android);
        tvButton = findViewById(R.id.tv_android);
        appsButton = findViewById(R.id.apps_android);
        channelUpButton = findViewById(R.id.channel_up_android);
        channelDownButton = findViewById(R.id.channel_down_android);

        okButton = findViewById(R.id.ok_android);
        okUpButton = findViewById(R.id.ok_up_android);
        okLeftButton = findViewById(R.id.Ok_left_android);
        okRightButton = findViewById(R.id.ok_right_android);

        backButton = findViewById(R.id.back_button_android);
        okDownButton = findViewById(R.id.ok_down_android);
        homeButton = findViewById(R.id.buttonHome_android);
        inputButton = findViewById(R.id.buttonInput_android);


        volumeUpButton = findViewById(R.id.volume_up_android);
        volumeDownButton = findViewById(R.id.volume_down_android);
        playButton = findViewById(R.id.play_button_android);
        previousButton = findViewById(R.id.previous_android);
        nextButton = findViewById(R.id.next_android);
        rewindButton = findViewById(R.id.freverse_android);
        forwardButton = findViewById(R.id.fforward_android);

        keyboardButton = findViewById(R.id.keyboard_android);
        numberButtons[0] = findViewById(R.id.button0_android);
        numberButtons[1] = findViewById(R.id.button1_android);
        numberButtons[2] = findViewById(R.id.button2_android);
        numberButtons[3] = findViewById(R.id.button3_android);
        numberButtons[4] = findViewById(R.id.button4_android);
        numberButtons[5] = findViewById(R.id.button5_android);
        numberButtons[6] = findViewById(R.id.button6_android);
        numberButtons[7] = findViewById(R.id.button7_android);
        numberButtons[8] = findViewById(R.id.button8_android);
        numberButtons[9] = findViewById(R.id.button9_android);
        muteCheckBox = findViewById(R.id.mute);


        // The view named inputButton gets the Menu listener, not inputToggleListener, which is
        // attached to the microphone view below.
        inputButton.setOnClickListener(menuClickListener);
        volumeUpButton.setOnTouchListener(volumeTouchListener);
        volumeDownButton.setOnTouchListener(volumeTouchListener);
        muteCheckBox.setOnClickListener(muteClickListener);
        playButton.setOnClickListener(playPauseListener);
        nextButton.setOnClickListener(nextClickListener);
        previousButton.setOnClickListener(previousClickListener);

        rewindButton.setOnClickListener(rewindClickListener);
        forwardButton.setOnClickListener(forwardClickListener);
        keyboardButton.setOnClickListener(keyboardListener);
        // The microphone view starts and stops voice input; the permission Snackbar shows on the
        // screen's root.
        findViewById(R.id.voice_android).setOnClickListener(inputToggleListener);
        rootView = findViewById(R.id.content_parent);


        okButton.setOnClickListener(new View.OnClickListener() {

            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

            @Override
            public void onClick(View v) {
                activity.sendKey(Smartic_RemoteKey.Enter.getKeyCode());
            }
        });

        okUpButton.setOnClickListener(new View.OnClickListener() {

            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

            @Override
            public void onClick(View v) {
                activity.sendKey(Smartic_RemoteKey.Up.getKeyCode());
            }
        });

        okLeftButton.setOnClickListener(new View.OnClickListener() {

            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

            @Override
            public void onClick(View v) {
                activity.sendKey(Smartic_RemoteKey.Left.getKeyCode());
            }
        });

        okRightButton.setOnClickListener(new View.OnClickListener() {

            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

            @Override
            public void onClick(View v) {
                activity.sendKey(Smartic_RemoteKey.Right.getKeyCode());
            }
        });

        okDownButton.setOnClickListener(new View.OnClickListener() {

            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

            @Override
            public void onClick(View v) {
                activity.sendKey(Smartic_RemoteKey.Down.getKeyCode());
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

            @Override
            public void onClick(View v) {
                activity.sendKey(Smartic_RemoteKey.Exit.getKeyCode());
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {

            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

            @Override
            public void onClick(View v) {
                activity.sendKey(Smartic_RemoteKey.Home.getKeyCode());
            }
        });

        // Digits 0 and 9 use anonymous listeners and digits 1 to 8 the named inner classes; each
        // sends its own Num key.
        numberButtons[0].setOnClickListener(new View.OnClickListener() {

            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

            @Override
            public void onClick(View v) {
                activity.sendKey(Smartic_RemoteKey.Num0.getKeyCode());
            }
        });
        numberButtons[1].setOnClickListener(new Num1ClickListener(this));
        numberButtons[2].setOnClickListener(new Num2ClickListener(this));
        numberButtons[3].setOnClickListener(new Num3ClickListener(this));
        numberButtons[4].setOnClickListener(new Num4ClickListener(this));
        numberButtons[5].setOnClickListener(new Num5ClickListener(this));
        numberButtons[6].setOnClickListener(new Num6ClickListener(this));
        numberButtons[7].setOnClickListener(new Num7ClickListener(this));
        numberButtons[8].setOnClickListener(new Num8ClickListener(this));
        numberButtons[9].setOnClickListener(new View.OnClickListener() {

            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

            @Override
            public void onClick(View v) {
                activity.sendKey(Smartic_RemoteKey.Num9.getKeyCode());
            }
        });

        channelUpButton.setOnClickListener(new View.OnClickListener() {

            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

            @Override
            public void onClick(View v) {
                activity.sendKey(Smartic_RemoteKey.ChannelUp.getKeyCode());
            }
        });

        channelDownButton.setOnClickListener(new View.OnClickListener() {

            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

            @Override
            public void onClick(View v) {
                activity.sendKey(Smartic_RemoteKey.ChannelDown.getKeyCode());
            }
        });

        tvButton.setOnClickListener(new View.OnClickListener() {

            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

            @Override
            public void onClick(View v) {
                activity.sendKey(Smartic_RemoteKey.Tv.getKeyCode());
            }
        });

        appsButton.setOnClickListener(new View.OnClickListener() {

            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

            @Override
            public void onClick(View v) {
                activity.sendKey(Smartic_RemoteKey.Allapps.getKeyCode());
            }
        });

        powerOffButton.setOnClickListener(new View.OnClickListener() {

            final ic_RemoteActivity_Android activity = ic_RemoteActivity_Android.this;

            @Override
            public void onClick(View v) {
                activity.sendKey(Smartic_RemoteKey.TvPower.getKeyCode());
                // Counted after the send, so a tap still counts when no controller is set and
                // nothing is sent.
                powerToggleCount++;
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closing the overlay removes it from the window and saves its text before the host is set
        // to null.
        hideIme();

        host = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Hardware volume keys are sent as separate down and up events, so a held key sends a down
        // for each repeat the system delivers; both keys are consumed even when not connected, so
        // the phone's own volume never changes on this screen.
        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP:
                //if volume up key is pressed
            {
                ic_ClientListenerService listenerService = this.listenerService;
                if (listenerService != null && isRemoteConnected) {
                    listenerService.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN);
                }
            }
            //consume event to disable any default volume behavior
            return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                //if volume low key is pressed
            {
                ic_ClientListenerService listenerService = this.listenerService;
                if (listenerService != null && isRemoteConnected) {
                    listenerService.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.ACTION_DOWN);
                }
            }
            //consume event to disable any default volume behavior
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Sends the matching up event for each volume key, again only while connected, and
        // consumes the event in every case.
        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP:
                //if volume up key is released
            {
                ic_ClientListenerService listenerService = this.listenerService;
                if (listenerService != null && isRemoteConnected) {
                    listenerService.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_UP);
                }
            }
            //consume event to disable any default volume behavior
            return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                //if volume low key is released
            {
                ic_ClientListenerService listenerService = this.listenerService;
                if (listenerService != null && isRemoteConnected) {
                    listenerService.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.ACTION_UP);
                }
            }
            //consume event to disable any default volume behavior
            return true;


        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first so service callbacks arriving during teardown no longer touch the screen.
        this.isResumed = false;
        if (isVoiceInputActive()) {
            inputController.stopVoiceInput();
        }

        if (listenerService != null) {

            // unbindService below does not call onServiceDisconnected, so listenerService is still
            // set when this deactivation fires 1000 ms later and the message reaches the service.
            sendDelayedPoll();
        }
        if (isBound) {
            unbindService(this.serviceConnection);
            isBound = false;
        }

        // keepServiceRunning lets the service outlive the screen; otherwise the service started in
        // connectService is stopped here.
        if (!Smartic_DeviceStore.keepServiceRunning && serviceIntent != null) {

            stopService(serviceIntent);
        }

        // Pairs with the register call in onResume.
        unregisterReceiver(connectivityReceiver);

        // Clears any trackpad gesture in progress.
        trackpadView.reset();

        hideIme();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {

        // For RECORD_AUDIO, a denial shows both the settings Snackbar and the toast, while a grant
        // starts voice input; a denial of any other permission shows only the toast.
        if (requestCode == REQUEST_CODE_RECORD_AUDIO) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.RECORD_AUDIO) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    showMicPermissionSnackbar();
                }
                if (permissions[i].equals(Manifest.permission.RECORD_AUDIO) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    startVoiceInput();
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_toast), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set before the connection work below so callbacks it triggers may update the screen and
        // poll.
        this.isResumed = true;


        // listen for connectivity changes so the service can reconnect
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(connectivityReceiver, intentFilter);

        // A service still held from before the pause is made active at once, which also cancels
        // the deactivation onPause scheduled.
        if (listenerService != null) {
            sendPollMessage();
        }

        // With nothing saved, the screen is replayed only when no fragment is in place yet, so a
        // restored fragment is kept.
        if (!connectIfDeviceSaved()) {

            if (currentFragment == null) {

                onConnectionStateChanged(getConnectionState());
            }
        }
    }

    /**
     * Sets the input controller.
     *
     * @param inputController can be {@code null} so that there is no input controller.
     */
    public void setInputController(Smartic_InputController inputController) {

        // Every input path reads this field, so null turns all key, text and voice calls into
        // no-ops.
        this.inputController = inputController;
    }

    /**
     * Shows the pairing dialog.
     */
    private void showPairingDialog() {

        // The pairing fragment is shown in the shared container through showFragment, reusing one
        // instance; a second request while it is current does nothing.
        if (!(currentFragment instanceof PairingFragment)) {

            if (pairingDialog == null) {
                pairingDialog = new PairingFragment();
            }

            showFragment(pairingDialog);
        }
    }

    /**
     * Shows the home fragment.
     */
    private void showHomeFragment() {

        // Skipped when the list is already current, so repeated state changes do not replace it.
        if (!(currentFragment instanceof DeviceListFragment)) {

            if (homeFragment == null) {
                homeFragment = new DeviceListFragment();
            }

            showFragment(homeFragment);
        }
    }

    /**
     * Brings the remote panel to the front: the host and controller are set to this activity and
     * the current service, the service is polled active, and the fragment container is hidden.
     */
    private void resetUi() {
        // Registers this activity as the IME host, as it is from creation; setImeMode reads text
        // and editor info through host.
        host = this;

        // Calls onVoiceStarted, which does nothing here, while voice input is running.
        if (isVoiceInputActive()) {
            onVoiceStarted();
        }

        // listenerService may still be null here, which leaves key sends dropped until the service
        // binds.
        setInputController(listenerService);
        sendPollMessage();


        fragmentContainer.setVisibility(View.GONE);
    }

    //===============================================================================================
    // Inner Classes
    //===============================================================================================

    class Num1ClickListener implements View.OnClickListener {
        /**
         * The activity passed in onCreate; onClick sends through it.
         */
        final ic_RemoteActivity_Android activity;

        Num1ClickListener(ic_RemoteActivity_Android mainActivity) {
            this.activity = mainActivity;
        }

        /**
         * Sends Num1 as a down and up pair; Num2ClickListener to Num8ClickListener below do the
         * same for their own digit.
         */
        public void onClick(View view) {
            this.activity.sendKey(Smartic_RemoteKey.Num1.getKeyCode());
        }
    }

    class Num2ClickListener implements View.OnClickListener {
        final ic_RemoteActivity_Android activity;

        Num2ClickListener(ic_RemoteActivity_Android mainActivity) {
            this.activity = mainActivity;
        }

        public void onClick(View view) {
            this.activity.sendKey(Smartic_RemoteKey.Num2.getKeyCode());
        }
    }

    class Num3ClickListener implements View.OnClickListener {
        final ic_RemoteActivity_Android activity;

        Num3ClickListener(ic_RemoteActivity_Android mainActivity) {
            this.activity = mainActivity;
        }

        public void onClick(View view) {
            this.activity.sendKey(Smartic_RemoteKey.Num3.getKeyCode());
        }
    }

    class Num4ClickListener implements View.OnClickListener {
        final ic_RemoteActivity_Android activity;

        Num4ClickListener(ic_RemoteActivity_Android mainActivity) {
            this.activity = mainActivity;
        }

        public void onClick(View view) {
            this.activity.sendKey(Smartic_RemoteKey.Num4.getKeyCode());
        }
    }

    class Num5ClickListener implements View.OnClickListener {
        final ic_RemoteActivity_Android activity;

        Num5ClickListener(ic_RemoteActivity_Android mainActivity) {
            this.activity = mainActivity;
        }

        public void onClick(View view) {
            this.activity.sendKey(Smartic_RemoteKey.Num5.getKeyCode());
        }
    }

    class Num6ClickListener implements View.OnClickListener {
        final ic_RemoteActivity_Android activity;

        Num6ClickListener(ic_RemoteActivity_Android mainActivity) {
            this.activity = mainActivity;
        }

        public void onClick(View view) {
            this.activity.sendKey(Smartic_RemoteKey.Num6.getKeyCode());
        }
    }

    class Num7ClickListener implements View.OnClickListener {
        final ic_RemoteActivity_Android activity;

        Num7ClickListener(ic_RemoteActivity_Android mainActivity) {
            this.activity = mainActivity;
        }

        public void onClick(View view) {
            this.activity.sendKey(Smartic_RemoteKey.Num7.getKeyCode());
        }
    }

    class Num8ClickListener implements View.OnClickListener {
        final ic_RemoteActivity_Android activity;

        Num8ClickListener(ic_RemoteActivity_Android mainActivity) {
            this.activity = mainActivity;
        }

        public void onClick(View view) {
            this.activity.sendKey(Smartic_RemoteKey.Num8.getKeyCode());
        }
    }

    /**
     * Maps trackpad gestures to keys: a long press sends DPAD_CENTER down and its release sends
     * the up, so a held press reaches the remote as one held key, while onKey sends a full tap of
     * the given code.
     */
    class TrackpadListener implements ic_TrackpadView.Listener {

        final ic_RemoteActivity_Android activity;

        TrackpadListener(ic_RemoteActivity_Android activity) {

            this.activity = activity;
        }

        @Override
        public void onLongPress() {
            // Dropped while no controller is set; if the controller appears between press and
            // release, the up arrives without a matching down.
            if (this.activity.inputController != null)
                activity.inputController.sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN);
        }

        @Override
        public void onRelease() {
            if (this.activity.inputController != null)
                activity.inputController.sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP);
        }

        @Override
        public void onKey(int keyCode) {
            // Sends the down and up back to back, as sendKey does, for codes the trackpad produces
            // itself.
            if (this.activity.inputController != null) {
                activity.inputController.sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
                activity.inputController.sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
            }
        }
    }
}
