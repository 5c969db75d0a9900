package com.dralanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dralanex.R;
import com.dralanex.android.activities.ic_RemoteActivity_Android;
import com.dralanex.android.tv.FakeAndroidTv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed screen size and density for layout; onScreen requires every key to get a width and a
 * height under this configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AndroidTvRemoteTest extends AtvRemoteTestBase {

    @Test
    public void findsTheTvsOnTheNetwork() throws Exception {
        ic_RemoteActivity_Android activity = open();
        discover(tv("Living Room TV"), tv("Bedroom TV"));
        ListView list = activity.findViewById(R.id.hubs);
        // Discovery results reach the list asynchronously, so the test waits for both rows before
        // reading them.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(list.isShown());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_hub)).getText().toString());
        }
        // The rows come sorted by name, not in discovery order: Living Room TV was found first.
        assertEquals(List.of("Bedroom TV", "Living Room TV"), names);
    }

    @Test
    public void connectsShowsTheRemoteAndDisconnects() throws Exception {
        FakeAndroidTv tv = tv("Living Room TV");
        ic_RemoteActivity_Android activity = connect(tv);
        assertEquals("Living Room TV", ((TextView) activity.findViewById(R.id.connection_host_name_android)).getText().toString());
        assertTrue(activity.findViewById(R.id.connected_icon_android).getVisibility() == android.view.View.VISIBLE);
        assertTrue(shown(activity, R.id.ok_android));
        // The connection must last through at least one keep-alive exchange with the TV, not just
        // the pairing handshake.
        waitFor(() -> tv.keepAliveReplies > 0);

        // the title shows the connection dialog while connected; a second tap hides it
        activity.findViewById(R.id.title).performClick();
        waitFor(() -> shown(activity, R.id.connection_button_android));
        activity.findViewById(R.id.title).performClick();
        // The test expects the second tap to hide the dialog without a looper turn, so this is a
        // plain assert rather than waitFor.
        assertFalse(shown(activity, R.id.connection_button_android));
        activity.findViewById(R.id.title).performClick();
        waitFor(() -> shown(activity, R.id.connection_button_android));
        activity.findViewById(R.id.connection_button_android).performClick();
        // A disconnect must show on both sides: the TV no longer has the phone, and the screen is
        // back at the TV list.
        waitFor(() -> !tv.isPhoneConnected() && shown(activity, R.id.hubs));
        // 1 is the state that connect() waits for; after disconnecting, the activity must have
        // left it.
        assertNotEquals(1, activity.getConnectionState());
    }

    @Test
    public void pairsByThePinThatTheTvShows() throws Exception {
        FakeAndroidTv tv = tv("Living Room TV");
        ic_RemoteActivity_Android activity = open();
        discover(tv);
        ListView list = activity.findViewById(R.id.hubs);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        waitFor(() -> tv.pin() != null && shown(activity, R.id.pin_edit_android));
        String shownPin = tv.pin();
        // Builds a wrong PIN from the first five characters plus a last digit that differs from
        // the shown PIN's last digit; substring needs a PIN of at least five characters.
        enterPin(activity, shownPin.substring(0, 5) + (shownPin.endsWith("0") ? "1" : "0"));
        // refused: the TV shows a new PIN and the dialog comes back
        waitFor(() -> tv.pin() != null && !tv.pin().equals(shownPin) && shown(activity, R.id.pin_edit_android));
        assertFalse(tv.isPhoneConnected());

        // This overload reads the PIN again, so it enters the new one that the TV showed after the
        // refusal.
        enterPin(activity, tv);
        waitFor(() -> tv.isPhoneConnected() && activity.getConnectionState() == 1);
        assertFalse(shown(activity, R.id.pin_edit_android));
    }

    @Test
    public void buttonsAndVolumeKeysSendKeys() throws Exception {
        FakeAndroidTv tv = tv("Living Room TV");
        ic_RemoteActivity_Android activity = connect(tv);
        // Pairs of view id and expected key code, in click order; 0 marks a button that must send
        // no key, here btn_dialpad2_android.
        int[][] buttons = {
                {R.id.powerOff_android, 26}, {R.id.tv_android, 170}, {R.id.apps_android, 284},
                {R.id.channel_up_android, 166}, {R.id.channel_down_android, 167}, {R.id.ok_android, 66},
                {R.id.ok_up_android, 19}, {R.id.Ok_left_android, 21}, {R.id.ok_right_android, 22},
                {R.id.ok_down_android, 20}, {R.id.back_button_android, 4}, {R.id.buttonHome_android, 3},
                {R.id.buttonInput_android, 82}, {R.id.mute, 164}, {R.id.play_button_android, 127},
                {R.id.previous_android, 88}, {R.id.next_android, 87}, {R.id.freverse_android, 89},
                {R.id.fforward_android, 90}, {R.id.btn_dialpad2_android, 0}, {R.id.button0_android, 144},
                {R.id.button5_android, 149}, {R.id.button9_android, 153}};
        List<Integer> expected = new ArrayList<>();
        for (int[] button : buttons) {
            onScreen(activity, button[0]).performClick();
            if (button[1] != 0) {
                expected.add(button[1]);
            }
        }
        // the on-screen volume key sends once per press, the phone's volume keys as they are pressed
        tap(activity, R.id.volume_up_android);
        expected.add(24);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        expected.add(25);

        // The TV records each key twice, as a DOWN and then an UP, so there are two entries per
        // expected key.
        waitFor(() -> tv.keys.size() >= 2 * expected.size());
        List<Integer> sent = new ArrayList<>();
        // Entries must pair up: DOWN at an even index and UP right after it, with the same code.
        // Any extra or missing key breaks the pairing or the final list comparison.
        for (int i = 0; i < tv.keys.size(); i += 2) {
            assertEquals(KeyEvent.ACTION_DOWN, tv.keys.get(i)[1]);
            assertEquals(KeyEvent.ACTION_UP, tv.keys.get(i + 1)[1]);
            assertEquals(tv.keys.get(i)[0], tv.keys.get(i + 1)[0]);
            sent.add(tv.keys.get(i)[0]);
        }
        assertEquals(expected, sent);
    }

    /** The key as a user sees it: shown, and laid out with a width and a height. */
    private android.view.View onScreen(ic_RemoteActivity_Android activity, int id) {
        android.view.View view = activity.findViewById(id);
        waitFor(() -> !view.getRootView().isLayoutRequested());
        assertTrue(view.getResources().getResourceEntryName(id) + " on screen",
                view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    private void tap(ic_RemoteActivity_Android activity, int id) {
        // Both events carry one down time, as a single gesture does; the point (1,1) is near the
        // top-left corner of the laid-out view.
        long now = SystemClock.uptimeMillis();
        android.view.View view = onScreen(activity, id);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
