package com.dralanex.sony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralanex.R;
import com.dralanex.sony.activities.AppsListSony;
import com.dralanex.sony.activities.BrowseGallerySony;
import com.dralanex.sony.activities.RemoteActivity_Sony;
import com.dralanex.sony.browse.FileListAdapter;
import com.dralanex.sony.remote.SmartRemoteKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The Sony remote screen as a user runs it, against the stand-in Sony TV on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class SonyRemoteTest {
    /**
     * The wake-packet test rebuilds these six bytes by hand, so the two must match.
     */
    static final String MAC = "AC:9B:0A:12:34:56";
    Application app;
    SonyTvStandIn tv;
    ActivityController<RemoteActivity_Sony> screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new process: the screen's statics start empty
        RemoteActivity_Sony.cookie = null;
        RemoteActivity_Sony.deviceAddress = null;
        RemoteActivity_Sony.powerToggleCount = 0;
        LinkedHashMap<String, String> apps = new LinkedHashMap<>();
        apps.put("com.sony.dtv.youtube", "YouTube");
        apps.put("com.sony.dtv.netflix", "Netflix");
        tv = new SonyTvStandIn(MAC, apps);
    }

    @After
    public void tearDown() {
        // The screen goes first, so it stops talking to the TV before the TV stops.
        if (screen != null) screen.pause().stop().destroy();
        tv.stop();
        // The streamer is static and outlives the gallery screen; left running, it would carry
        // into the next test.
        if (FileListAdapter.activeStreamer != null) FileListAdapter.activeStreamer.stop();
        // The property is read by the cast code; clearing it keeps the stub TV list out of other
        // tests.
        System.clearProperty("connectsdk.tvs");
    }

    /** As TVWifiListActivitiesManager starts it. */
    RemoteActivity_Sony open() {
        screen = Robolectric.buildActivity(RemoteActivity_Sony.class,
                new Intent(app, RemoteActivity_Sony.class).putExtra("title", "SONY Bravia TV - Android")).setup();
        return screen.get();
    }

    /** NSD finds the TV (an Android TV) and resolves it to 127.0.0.1. */
    void discover(String name) throws Exception {
        NsdManager nsd = app.getSystemService(NsdManager.class);
        // Each opened screen registers its own listener. The newest one belongs to the screen
        // opened last, which matters after a restart.
        List<NsdManager.DiscoveryListener> listeners = shadowOf(nsd).getDiscoveryListeners("_androidtvremote._tcp.");
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(name);
        found.setServiceType("_androidtvremote._tcp.");
        listeners.get(listeners.size() - 1).onServiceFound(found);
        // The resolve listener appears only after the screen reacts to the find, so wait for it
        // before resolving.
        waitFor(() -> shadowOf(nsd).getResolveListeners(found) != null);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(name);
        resolved.setServiceType("_androidtvremote._tcp.");
        resolved.setHost(InetAddress.getByName("127.0.0.1"));
        resolved.setPort(6466);
        shadowOf(nsd).getResolveListeners(found).get(0).onServiceResolved(resolved);
    }

    ListView hubs(RemoteActivity_Sony activity) {
        ListView list = activity.findViewById(R.id.hubs);
        // Exactly one row: the one TV the test announced.
        waitFor(() -> list.getAdapter().getCount() == 1);
        return list;
    }

    /**
     * The PIN dialog that follows the TV's refusal: the TV shows its PIN, and a dialog other than the given one
     * (which the refusal replaces) is showing.
     */
    Dialog pinDialog(Dialog replaced) {
        // The TV must have a PIN and a newer dialog must be showing. Passing the dialog it
        // replaces keeps a still-open earlier one from passing the check.
        waitFor(() -> tv.pin() != null && ShadowDialog.getLatestDialog() != replaced && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    void enterPin(Dialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.pairing_pin)).setText(pin);
        dialog.findViewById(R.id.pairing_ok).performClick();
    }

    /** Opens the screen, taps the TV and enters the PIN that it shows. */
    RemoteActivity_Sony pair() throws Exception {
        RemoteActivity_Sony activity = open();
        discover("KD-55X85J");
        hubs(activity).performItemClick(null, 0, 0);
        // The latest dialog at this point is the one shown for the tap, before the TV's refusal.
        Dialog dialog = pinDialog(ShadowDialog.getLatestDialog());
        enterPin(dialog, tv.pin());
        // A cookie saved in preferences marks the end of pairing.
        waitFor(() -> prefs("cookie") != null);
        return activity;
    }

    String prefs(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
    }

    /**
     * Callbacks reach the main looper from other threads, so it is idled between checks. The wait
     * gives up after 10 seconds, and an interrupt becomes a failure.
     */
    void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // On a timeout the test fails here rather than hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void hubListShowsTheTvByName() throws Exception {
        RemoteActivity_Sony activity = open();
        assertEquals("SONY Bravia TV - Android", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // a network change before any TV is chosen keeps the device list in front
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        discover("KD-55X85J");
        ListView list = hubs(activity);
        assertTrue(list.isShown());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_hub);
        assertEquals("KD-55X85J", row.getText().toString());
    }

    @Test
    public void pinRegistersAndTheCookieServesKeysAfterARestart() throws Exception {
        RemoteActivity_Sony activity = open();
        discover("KD-55X85J");
        hubs(activity).performItemClick(null, 0, 0);
        // the TV refuses the unpaired phone and shows a PIN; the phone asks for it
        Dialog first = pinDialog(ShadowDialog.getLatestDialog());
        String shown = tv.pin();
        // a wrong PIN is refused, the TV shows a new one and the phone asks again
        enterPin(first, shown.equals("0000") ? "1111" : "0000");
        Dialog second = pinDialog(first);
        enterPin(second, tv.pin());
        waitFor(() -> prefs("cookie") != null);
        assertEquals(tv.cookie(), prefs("cookie"));
        // The TV registers the phone under its model name plus the fixed suffix.
        assertEquals(Build.MODEL + "(Example_Remote)", tv.registered());
        assertFalse(second.isShowing());

        // the screen (and the process) restarts: the saved TV and cookie connect, no PIN is asked
        screen.pause().stop().destroy();
        // Clearing the static forces the new screen to take the cookie from preferences, as a new
        // process would.
        RemoteActivity_Sony.cookie = null;
        // Any dialog opened after the restart would be newer than this one.
        Dialog last = ShadowDialog.getLatestDialog();
        activity = open();
        activity.findViewById(R.id.buttonHome).performClick();
        waitFor(() -> tv.codes().contains(SmartRemoteKey.Home.getCode()));
        assertEquals(tv.cookie(), prefs("cookie"));
        // Either no new dialog was opened, or the newest one is already closed.
        assertTrue(ShadowDialog.getLatestDialog() == last || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachKeySendsItsIrccCode() throws Exception {
        RemoteActivity_Sony activity = pair();
        // Order matters. play_Button toggles: Pause first, then Play. powerOff sends PowerOff and
        // then WakeUp. btn_dialpad2 sends nothing but brings the digit buttons on screen for the
        // rows that follow it.
        Object[][] keys = {
                {R.id.Ok, SmartRemoteKey.DpadCenter}, {R.id.Ok_Up, SmartRemoteKey.Up},
                {R.id.Ok_left, SmartRemoteKey.Left}, {R.id.Ok_right, SmartRemoteKey.Right},
                {R.id.OK_Down, SmartRemoteKey.Down}, {R.id.back_Button, SmartRemoteKey.Exit},
                {R.id.buttonHome, SmartRemoteKey.Home}, {R.id.buttonInput, SmartRemoteKey.Input},
                {R.id.channel_UP, SmartRemoteKey.ChannelUp}, {R.id.channel_DOWN, SmartRemoteKey.ChannelDown},
                {R.id.mute, SmartRemoteKey.Mute},
                {R.id.play_Button, SmartRemoteKey.Pause}, {R.id.play_Button, SmartRemoteKey.Play},
                {R.id.next, SmartRemoteKey.Next}, {R.id.previous, SmartRemoteKey.Prev},
                {R.id.freverse, SmartRemoteKey.Rewind}, {R.id.fforward, SmartRemoteKey.Forward},
                {R.id.powerOff, SmartRemoteKey.PowerOff}, {R.id.powerOff, SmartRemoteKey.WakeUp},
                {R.id.btn_dialpad2, null},
                {R.id.button0, SmartRemoteKey.Num0}, {R.id.button1, SmartRemoteKey.Num1},
                {R.id.button2, SmartRemoteKey.Num2}, {R.id.button3, SmartRemoteKey.Num3},
                {R.id.button4, SmartRemoteKey.Num4}, {R.id.button5, SmartRemoteKey.Num5},
                {R.id.button6, SmartRemoteKey.Num6}, {R.id.button7, SmartRemoteKey.Num7},
                {R.id.button8, SmartRemoteKey.Num8}, {R.id.button9, SmartRemoteKey.Num9},
                {R.id.volume_UP, SmartRemoteKey.VolumeUp}, {R.id.volume_DOWN, SmartRemoteKey.VolumeDown},
        };
        int sent = 0;
        for (Object[] key : keys) {
            int id = (Integer) key[0];
            View view = activity.findViewById(id);
            // Sizes are known only after layout, so wait until no layout is pending before
            // checking the button is really on screen at this screen size.
            waitFor(() -> !view.getRootView().isLayoutRequested());
            assertTrue(app.getResources().getResourceEntryName(id) + " on screen",
                    view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
            // The volume buttons act on touch rather than click.
            if (id == R.id.volume_UP || id == R.id.volume_DOWN) {
                // one press (down and up) sends one key
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            } else {
                view.performClick();
            }
            if (key[1] == null) continue;
            // one thread per key: each is awaited before the next
            int count = ++sent;
            waitFor(() -> tv.codes().size() >= count);
            // After the count is reached, a short pause catches any extra send; the next check
            // needs the exact count.
            Thread.sleep(50);
            List<String> codes = tv.codes();
            assertEquals(sent, codes.size());
            assertEquals(((SmartRemoteKey) key[1]).getCode(), codes.get(sent - 1));
        }
    }

    @Test
    public void macIsKeptAndTheNextConnectionWakesTheTv() throws Exception {
        // The port is bound before pairing so the wake packet is not lost. The 10-second timeout
        // keeps receive from blocking forever.
        try (DatagramSocket wol = new DatagramSocket(new InetSocketAddress("127.0.0.1", 9))) {
            wol.setSoTimeout(10000);
            RemoteActivity_Sony activity = pair();
            waitFor(() -> MAC.equals(prefs("MacAddress")));
            // Pairing alone sends no key.
            assertTrue(tv.codes().isEmpty());

            // Tapping the TV again, now with a saved MAC, wakes it before connecting.
            hubs(activity).performItemClick(null, 0, 0);
            DatagramPacket packet = new DatagramPacket(new byte[256], 256);
            wol.receive(packet);
            // A wake packet is 6 bytes of 0xFF, then the MAC 16 times: 6 + 16 × 6 = 102 bytes.
            byte[] expected = new byte[102];
            Arrays.fill(expected, 0, 6, (byte) 0xFF);
            byte[] mac = {(byte) 0xAC, (byte) 0x9B, 0x0A, 0x12, 0x34, 0x56};
            for (int i = 0; i < 16; i++) System.arraycopy(mac, 0, expected, 6 + 6 * i, 6);
            assertArrayEquals(expected, Arrays.copyOf(packet.getData(), packet.getLength()));
            waitFor(() -> !tv.codes().isEmpty());
            // After the wake packet, exactly one key is sent: WakeUp.
            assertEquals(Arrays.asList(SmartRemoteKey.WakeUp.getCode()), tv.codes());
        }
    }

    @Test
    public void appsAreListedAndATapLaunchesOne() throws Exception {
        RemoteActivity_Sony activity = pair();
        activity.findViewById(R.id.all_apps).performClick();
        AppsListSony apps = Robolectric.buildActivity(AppsListSony.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = apps.findViewById(R.id.appListView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.itemName);
        assertEquals("YouTube", first.getText().toString());
        shadowOf(list).performItemClick(0);
        waitFor(() -> !tv.launched().isEmpty());
        assertEquals(Arrays.asList("com.sony.dtv.youtube"), tv.launched());
    }

    @Test
    public void galleryCastsAnImageAnAudioAndAVideoFileToAConnectSdkTv() throws Exception {
        System.setProperty("connectsdk.tvs", "stubs/devices/connectsdk-tvs.json");
        // The folder name holds a space, which the listing and the cast path must carry as it is.
        File folder = new File(Environment.getExternalStorageDirectory(), "My Cast");
        folder.mkdirs();
        String[][] files = {{"photo.png", "ImageLaunched"}, {"song.mp3", "AudioLaunched"}, {"clip.mp4", "VideoLaunched"}};
        for (String[] file : files) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, file[0]))) {
                out.write(("content of " + file[0]).getBytes());
            }
        }
        RemoteActivity_Sony activity = open();
        activity.findViewById(R.id.gallery).performClick();
        // the storage permissions are asked for: the gallery opens once, and only when both are granted
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Dropping that intent leaves only the activities the screen itself starts.
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        // With one of the two denied, the gallery must not open.
        activity.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The grant is also recorded with the app, so a permission check inside the gallery agrees
        // with the result passed in.
        shadowOf(app).grantPermissions(storage);
        activity.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseGallerySony.class.getName(), started.getComponent().getClassName());
        // A second granted result must not open the gallery twice.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ActivityController<BrowseGallerySony> galleryScreen = Robolectric.buildActivity(BrowseGallerySony.class, started).setup();
        BrowseGallerySony gallery = galleryScreen.get();
        // the phone's Wi-Fi address, which the cast URL names: this machine
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) gallery.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // The first entry of the TV chooser is picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> BrowseGallerySony.getMediaPlayer() != null);

        // This opens the folder from the gallery's top level. indexOf gives -1 if the folder is
        // not listed.
        BrowseGallerySony.gridView.getAdapter().getView(BrowseGallerySony.fileNames.indexOf("My Cast"), null, BrowseGallerySony.gridView).performClick();
        FileListAdapter adapter = (FileListAdapter) BrowseGallerySony.gridView.getAdapter();
        for (String[] file : files) {
            int position = BrowseGallerySony.fileNames.indexOf(file[0]);
            assertTrue(file[0] + " listed", position >= 0);
            // Reset for each file, so the wait sees this file's launch and not the one before it.
            adapter.launchResult = null;
            adapter.getView(position, null, BrowseGallerySony.gridView).performClick();
            waitFor(() -> adapter.launchResult != null);
            assertEquals(file[1], adapter.launchResult.message);
        }
        // the screen is rotated: the new one drops the TV, and the old one hears nothing of it
        galleryScreen.recreate();
        // Callbacks still posted from the old screen run here, before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BrowseGallerySony.getMediaPlayer());
    }
}
