package com.dralanex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.dralanex.R;
import com.dralanex.android.activities.ic_RemoteActivity_Android;
import com.dralanex.android.androidauth.Smartic_Packets;
import com.dralanex.android.androidauth.ic_ImeInterceptView;
import com.dralanex.android.tv.FakeAndroidTv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AndroidTvRemoteInputTest extends AtvRemoteTestBase {

    @Test
    public void trackpadTapsSwipesAndHolds() throws Exception {
        FakeAndroidTv tv = tv("Living Room TV");
        ic_RemoteActivity_Android activity = connect(tv);
        // Switches the remote to trackpad mode before the pad is used.
        activity.findViewById(R.id.btn_mouse_android).performClick();
        View pad = activity.findViewById(R.id.trackpad_android);
        assertTrue(pad.isShown());

        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_UP, 100, 100);
        // A tap sends two keys: centre down, then centre up.
        waitFor(() -> tv.keys.size() == 2);
        assertKey(tv, 0, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN);

        // a held swipe to the right repeats the right key
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        // The move is 200 px right and 10 px down, mostly horizontal, so it reads as a swipe to
        // the right.
        touch(pad, MotionEvent.ACTION_MOVE, 300, 110);
        // At least 8 keys: the tap's 2 plus at least 6 from the held swipe, which is three down/up
        // pairs.
        waitFor(() -> tv.keys.size() >= 8);
        touch(pad, MotionEvent.ACTION_UP, 300, 110);
        assertKey(tv, 2, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);
        assertKey(tv, 7, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP);
        // Ensures every key the swipe sent has arrived before the count is taken.
        allSent(tv);
        int afterSwipe = tv.keys.size();

        // a long press holds the centre key until the finger lifts
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        Thread.sleep(ViewConfiguration.getLongPressTimeout() + 100);
        // This 2 px move after the long-press timeout must not count as a swipe. The hold shows as
        // a single centre down, with no up until the finger lifts.
        touch(pad, MotionEvent.ACTION_MOVE, 102, 100);
        waitFor(() -> tv.keys.size() == afterSwipe + 1);
        assertKey(tv, afterSwipe, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN);
        touch(pad, MotionEvent.ACTION_UP, 102, 100);
        waitFor(() -> tv.keys.size() == afterSwipe + 2);
        assertKey(tv, afterSwipe + 1, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP);
    }

    @Test
    public void keyboardTypesOnTheTvAndFollowsItsTextField() throws Exception {
        FakeAndroidTv tv = tv("Living Room TV");
        ic_RemoteActivity_Android activity = connect(tv);
        activity.findViewById(R.id.keyboard_android).performClick();
        View decor = activity.getWindow().getDecorView();
        ic_ImeInterceptView field = decor.findViewById(R.id.ime_intercept);
        assertTrue(field.isShown());
        InputConnection input = field.onCreateInputConnection(new EditorInfo());
        input.commitText("helpo", 1);
        // Deleting one character before the cursor turns "helpo" into "help".
        input.deleteSurroundingText(1, 0);
        input.performEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> tv.text().equals("help") && tv.received.contains(14));
        // a paste through the IME reaches the TV once
        long composing = tv.received.stream().filter(type -> type == Smartic_Packets.COMPOSING_TEXT).count();
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, "!"));
        input.performContextMenuAction(android.R.id.paste);
        input.commitText("?", 1);
        waitFor(() -> tv.text().equals("help?"));
        assertEquals(composing + 1, tv.received.stream().filter(type -> type == Smartic_Packets.COMPOSING_TEXT).count());
        // A second click closes the keyboard and removes the field.
        activity.findViewById(R.id.keyboard_android).performClick();
        waitFor(() -> decor.findViewById(R.id.ime_intercept) == null);

        // A text request from the TV reopens the field with the TV's hint and the text typed
        // earlier.
        tv.askForText("Search apps");
        waitFor(() -> decor.findViewById(R.id.ime_intercept) != null);
        assertEquals("Search apps", ((TextView) decor.findViewById(R.id.hint)).getText().toString());
        assertEquals("help?", ((TextView) decor.findViewById(R.id.ime_intercept)).getText().toString());
        tv.endTextInput();
        waitFor(() -> decor.findViewById(R.id.ime_intercept) == null);
    }

    @Test
    public void keyboardOpensBeforeAnyTvIsChosen() {
        ic_RemoteActivity_Android activity = open();
        activity.findViewById(R.id.keyboard_android).performClick();
        assertTrue(activity.getWindow().getDecorView().findViewById(R.id.ime_intercept).isShown());
    }

    @Test
    public void voiceAsksForTheMicrophoneThenStreamsUntilStopped() throws Exception {
        AtomicReference<Thread> recorder = new AtomicReference<>();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Stores the recording thread so the test can check it has ended after stop.
                recorder.set(Thread.currentThread());
                try {
                    // 20 ms per read paces the chunks so the stream does not run flat out.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < sizeInBytes; i++) {
                    // i * 37 wraps within a byte, giving a non-silent pattern.
                    audioData[offsetInBytes + i] = (byte) (i * 37);
                }
                return sizeInBytes;
            }
        });
        try {
            FakeAndroidTv tv = tv("Living Room TV");
            ic_RemoteActivity_Android activity = connect(tv);
            View mic = activity.findViewById(R.id.voice_android);
            mic.performClick();
            assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            // A denied permission must show a snackbar and send no packet of type 31.
            activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                    new int[]{PackageManager.PERMISSION_DENIED});
            waitFor(() -> activity.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
            assertFalse(tv.received.contains(31));

            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
            mic.performClick();
            waitFor(() -> count(tv, 32) >= 3);
            // Packets of types 30 and 31 must both reach the TV before the first audio packet of
            // type 32.
            assertTrue(tv.received.indexOf(30) < tv.received.indexOf(32));
            assertTrue(tv.received.indexOf(31) < tv.received.indexOf(32));

            mic.performClick();
            // Stop is complete when two packets of type 29 have arrived and the recorder thread
            // has ended.
            waitFor(() -> count(tv, 29) == 2 && !recorder.get().isAlive());
            allSent(tv);
            int stopped = count(tv, 32);
            // Another 300 ms with no new type 32 packets shows that no audio leaks out after stop.
            runFor(300);
            assertEquals(stopped, count(tv, 32));
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void wifiChangesReconnectAndStopTheService() throws Exception {
        FakeAndroidTv tv = tv("Living Room TV");
        connect(tv);
        // Destroying the screen must stop the service and drop the TV connection.
        screen.pause().stop().destroy();
        waitFor(() -> service == null && !tv.isPhoneConnected());

        wifi(NetworkInfo.State.CONNECTED);
        // A count of 2 proves that Wi-Fi coming back opened a fresh connection.
        waitFor(() -> tv.isPhoneConnected() && tv.connections == 2);

        wifi(NetworkInfo.State.DISCONNECTED);
        waitFor(() -> service == null && !tv.isPhoneConnected());
    }

    private void wifi(NetworkInfo.State state) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow connectivity state has to match before the broadcast, because the app reacts
        // to the broadcast.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /** Waits until what the phone has sent has reached the TV: a later packet has (one connection, in order). */
    private void allSent(FakeAndroidTv tv) {
        int marks = count(tv, Smartic_Packets.ACTIVE);
        service.get().setActive(true);
        // Waits for exactly one more ACTIVE packet than was counted before the call.
        waitFor(() -> count(tv, Smartic_Packets.ACTIVE) == marks + 1);
    }

    private static int count(FakeAndroidTv tv, int type) {
        return (int) tv.received.stream().filter(t -> t == type).count();
    }

    private static void assertKey(FakeAndroidTv tv, int index, int code, int action) {
        // Compared as strings, so a failure shows both code/action pairs.
        assertEquals(Arrays.toString(new int[]{code, action}), Arrays.toString(tv.keys.get(index)));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
