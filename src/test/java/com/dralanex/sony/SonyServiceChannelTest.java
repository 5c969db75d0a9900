package com.dralanex.sony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralanex.R;
import com.dralanex.android.androidauth.Smartic_Packets;
import com.dralanex.android.androidauth.ic_ClientListenerService;
import com.dralanex.android.client.Smartic_DataStoreTask;
import com.dralanex.android.tv.FakeAndroidTv;
import com.dralanex.sony.activities.RemoteActivity_Sony;
import com.dralanex.sony.androidauth.SmartClientListenerService;
import com.dralanex.sony.androidauth.SmartOnWifiChangedService;
import com.dralanex.sony.setup.SmartConnectionFragment;
import com.dralanex.sony.setup.SmartPinDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The Sony screen's service channel, against the stand-in Android TV (a Sony TV runs Android TV). */
@RunWith(RobolectricTestRunner.class)
public class SonyServiceChannelTest {
    Application app;
    FakeAndroidTv tv;
    ServiceController<ic_ClientListenerService> channel;
    ServiceController<SmartClientListenerService> sony;
    ActivityController<RemoteActivity_Sony> screen;

    /** The host (Robolectric) creates the services that are started and bound. */
    void createServices() {
        // Each service is created once, and its binder is registered with the app. A bind then
        // reaches these same instances, which the test also starts and destroys.
        channel = Robolectric.buildService(ic_ClientListenerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ic_ClientListenerService.class), channel.get().onBind(null));
        sony = Robolectric.buildService(SmartClientListenerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SmartClientListenerService.class), sony.get().onBind(null));
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the client key is kept per process; each test has its own app files
        Field shared = Smartic_DataStoreTask.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        tv = new FakeAndroidTv("KD-55X85J");
        createServices();
        // the phone registered with the TV's IP control in an earlier session
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cookie", "auth=1").commit();
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) screen.pause().stop().destroy();
        tv.close();
    }

    RemoteActivity_Sony openAndPickTheTv() throws Exception {
        screen = Robolectric.buildActivity(RemoteActivity_Sony.class,
                new Intent(app, RemoteActivity_Sony.class).putExtra("title", "SONY Bravia TV - Android")).setup();
        NsdManager nsd = app.getSystemService(NsdManager.class);
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(tv.name);
        found.setServiceType("_androidtvremote._tcp.");
        // Only one screen opens per test here, so its discovery listener is the first.
        shadowOf(nsd).getDiscoveryListeners("_androidtvremote._tcp.").get(0).onServiceFound(found);
        waitFor(() -> shadowOf(nsd).getResolveListeners(found) != null);
        // The fake TV's service info carries the address and port it listens on.
        shadowOf(nsd).getResolveListeners(found).get(0).onServiceResolved(tv.serviceInfo());
        ListView list = screen.get().findViewById(R.id.hubs);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        return screen.get();
    }

    <T extends Fragment> T shown(RemoteActivity_Sony activity, Class<T> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            // A fragment counts only while it is added and has a view; a removed one or one not
            // yet built is skipped.
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Runs the main looper (its clock moving on as time passes) and the services started meanwhile until the
     * condition holds.
     */
    void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Intent started;
            // The host does not run started services on its own. Each start goes to the matching
            // controller. The Wi-Fi service is built anew and handles its intent at once, and
            // other starts are dropped.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent().getClassName().equals(SmartClientListenerService.class.getName())) {
                    sony.startCommand(0, 0);
                } else if (started.getComponent().getClassName().equals(ic_ClientListenerService.class.getName())) {
                    channel.startCommand(0, 0);
                } else if (started.getComponent().getClassName().equals(SmartOnWifiChangedService.class.getName())) {
                    Robolectric.buildIntentService(SmartOnWifiChangedService.class, started).create().handleIntent();
                }
            }
            // Advancing the looper clock lets delayed posts, such as repeats and timeouts, run as
            // real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the mouse view, which connects the channel; it needs pairing: the PIN that the TV shows is entered. */
    RemoteActivity_Sony pairChannel() throws Exception {
        RemoteActivity_Sony activity = openAndPickTheTv();
        activity.findViewById(R.id.btn_mouse).performClick();
        // the trackpad, with the mode buttons kept on screen
        assertTrue(activity.findViewById(R.id.trackpad).isShown() && activity.findViewById(R.id.btn_mouse).isShown());
        waitFor(() -> tv.pin() != null && shown(activity, SmartPinDialogFragment.class) != null);
        View pin = shown(activity, SmartPinDialogFragment.class).getView();
        ((EditText) pin.findViewById(R.id.pin_edit)).setText(tv.pin());
        pin.findViewById(R.id.pin_pair).performClick();
        // Wait for both sides: the TV sees the phone and the screen reports itself connected.
        waitFor(() -> tv.isPhoneConnected() && activity.getConnectionState() == 1);
        return activity;
    }

    void wifi(NetworkInfo.State state) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A Wi-Fi network, available, in the given state; the broadcast then tells the receivers
        // about it.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void channelPairsByPinAndCarriesTrackpadKeyboardVolumeKeysAndVoice() throws Exception {
        RemoteActivity_Sony activity = pairChannel();

        // the connection dialog shows the state
        View connection = shown(activity, SmartConnectionFragment.class).getView();
        waitFor(() -> connection.findViewById(R.id.connected_icon).getVisibility() == View.VISIBLE);
        assertEquals("KD-55X85J", ((TextView) connection.findViewById(R.id.connection_host_name)).getText().toString());

        // a tap on the trackpad is the centre key; the phone's volume keys go as they are pressed
        View trackpad = activity.findViewById(R.id.trackpad);
        trackpad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Up 10 ms after down at the same point makes a tap.
        trackpad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 50, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        waitFor(() -> tv.keys.size() >= 4);
        // a drag sends its direction; a cancel by the system ends its repeat, and the next tap is the centre key
        trackpad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // A 200 px move to the right is a drag.
        trackpad.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 250, 50, 0));
        trackpad.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_CANCEL, 250, 50, 0));
        // A second of looper time would let a repeat that the cancel failed to end add keys and
        // shift the indexes below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        trackpad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_DOWN, 50, 50, 0));
        trackpad.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 50, 50, 0));
        waitFor(() -> tv.keys.size() >= 8);
        // Each pair is a key code and an action: 23 DPAD_CENTER, 24 VOLUME_UP, 22 DPAD_RIGHT; 0 is
        // ACTION_DOWN and 1 is ACTION_UP.
        int[][] keys = {{23, 0}, {23, 1}, {24, 0}, {24, 1}, {22, 0}, {22, 1}, {23, 0}, {23, 1}};
        for (int i = 0; i < 8; i++) {
            assertEquals(keys[i][0], tv.keys.get(i)[0]);
            assertEquals(keys[i][1], tv.keys.get(i)[1]);
        }

        // the keyboard mirrors typed text to the TV
        activity.findViewById(R.id.keyboard).performClick();
        View ime = activity.findViewById(R.id.ime_intercept);
        assertTrue(ime.isShown());
        InputConnection editor = ime.onCreateInputConnection(new EditorInfo());
        editor.commitText("news", 1);
        waitFor(() -> tv.text().equals("news"));
        // a paste through the IME reaches the TV once, as the whole text
        long composing = tv.received.stream().filter(type -> type == Smartic_Packets.COMPOSING_TEXT).count();
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, "!"));
        editor.performContextMenuAction(android.R.id.paste);
        editor.commitText("?", 1);
        waitFor(() -> tv.text().equals("news?"));
        assertEquals(composing + 1, tv.received.stream().filter(type -> type == Smartic_Packets.COMPOSING_TEXT).count());
        activity.findViewById(R.id.keyboard).performClick();
        // The second tap closes the keyboard, and its view is removed.
        waitFor(() -> activity.findViewById(R.id.ime_intercept) == null);
        // the TV's text field asks for input: the phone's keyboard opens with its hint
        byte[] hint = "Search".getBytes(StandardCharsets.UTF_8);
        // The payload is big-endian, as ByteBuffer writes by default, and the hint goes as a
        // length followed by its UTF-8 bytes.
        tv.send(Smartic_Packets.START_INPUT, ByteBuffer.allocate(27 + hint.length).putInt(1).putInt(0)
                .put((byte) 0).putInt(hint.length).put(hint).put((byte) 0).putInt(0).putInt(0).array());
        waitFor(() -> activity.findViewById(R.id.ime_intercept) != null && activity.findViewById(R.id.ime_intercept).isShown());
        assertEquals("Search", ((TextView) activity.findViewById(R.id.hint)).getText().toString());

        // voice: a refused microphone shows the Snackbar that leads to the settings
        activity.findViewById(R.id.voice).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        waitFor(() -> activity.findViewById(R.id.snackbar_text) != null && activity.findViewById(R.id.snackbar_text).isShown());
        assertEquals(app.getString(R.string.permission_mic_hint_text),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        // then allowed
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.voice).performClick();
        waitFor(() -> tv.received.contains(Smartic_Packets.VOICE_REQUEST));

        // disconnect from the connection dialog: back to the device list
        connection.findViewById(R.id.connection_button).performClick();
        waitFor(() -> !tv.isPhoneConnected() && activity.findViewById(R.id.hubs).isShown());
        assertFalse(activity.getConnectionState() == 1);
    }

    /** The host ends the services that are stopped (a stopped Sony service stops the Android TV one). */
    void hostEndsStoppedServices() {
        Intent stopped;
        // Stops are only recorded by the host, so the loop destroys each stopped service's
        // controller itself.
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            if (stopped.getComponent().getClassName().equals(SmartClientListenerService.class.getName())) {
                sony.destroy();
            } else if (stopped.getComponent().getClassName().equals(ic_ClientListenerService.class.getName())) {
                channel.destroy();
            }
        }
    }

    @Test
    public void wifiBackReconnectsToTheSavedTvAndWifiLossStopsTheChannel() throws Exception {
        pairChannel();
        // leaving the screen stops the channel
        screen.pause().stop().destroy();
        screen = null;
        // Destroying the screen stops the services; ending them drops the TV connection.
        hostEndsStoppedServices();
        waitFor(() -> !tv.isPhoneConnected());

        // New instances, as the host would create them after the old ones were destroyed.
        createServices();
        // There is no screen now, so only the saved TV and the Wi-Fi broadcast can bring the
        // connection back.
        wifi(NetworkInfo.State.CONNECTED);
        waitFor(() -> tv.isPhoneConnected());
        // Two connections to the fake TV: the one at pairing and this reconnect.
        assertEquals(2, tv.connections);
        assertTrue(SmartClientListenerService.isRunning(app));

        wifi(NetworkInfo.State.DISCONNECTED);
        // On Wi-Fi loss the service stops itself, and the test then destroys it as the host would.
        waitFor(() -> shadowOf(sony.get()).isStoppedBySelf());
        sony.destroy();
        hostEndsStoppedServices();
        waitFor(() -> !tv.isPhoneConnected());
        assertFalse(SmartClientListenerService.isRunning(app));
    }
}
