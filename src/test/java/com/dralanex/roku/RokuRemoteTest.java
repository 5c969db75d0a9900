package com.dralanex.roku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralanex.R;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Roku remote's jobs, each driven from SmartMainActivity_Roku against the stand-in TV. */
@RunWith(RobolectricTestRunner.class)
public class RokuRemoteTest {
    private RokuStandIn tv;

    @Before
    public void startTv() throws Exception {
        LinkedHashMap<String, String> apps = new LinkedHashMap<>();
        apps.put("12", "Netflix");
        apps.put("837", "YouTube");
        tv = new RokuStandIn(apps);
    }

    @After
    public void stopTv() {
        tv.stop();
    }

    /** Starts the main screen as the model list does, types the address and opens the remote. */
    private SmartRemoteActivity_Roku openRemote(String address) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SmartMainActivity_Roku.class)
                .putExtra("title", "TCL TV - Roku");
        SmartMainActivity_Roku main = Robolectric.buildActivity(SmartMainActivity_Roku.class, start).setup().get();
        ((EditText) main.findViewById(R.id.ip_address_roku)).setText(address);
        main.findViewById(R.id.connect_roku).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // No started activity means the main screen refused the address. The blank-address case
        // relies on this null rather than failing on the intent.
        if (next == null) {
            return null;
        }
        assertEquals(SmartRemoteActivity_Roku.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SmartRemoteActivity_Roku.class, next).setup().get();
    }

    @Test
    public void k1_mainScreenTakesTheAddressAndOpensTheRemote() throws Exception {
        // An address of only spaces counts as empty: a toast, and no remote is started.
        assertNull(openRemote("  "));
        assertEquals("Enter the Roku's IP address", ShadowToast.getTextOfLatestToast());

        SmartRemoteActivity_Roku remote = openRemote("127.0.0.1");
        assertEquals("TCL TV - Roku", ((TextView) remote.findViewById(R.id.title)).getText().toString());
        remote.findViewById(R.id.home_button_roku).performClick();
        assertEquals(Arrays.asList("POST /keypress/Home"), tv.awaitRequests(1));
    }

    @Test
    public void k2_keyButtonsSendTheirKeypresses() throws Exception {
        SmartRemoteActivity_Roku remote = openRemote("127.0.0.1");
        int[] buttons = {R.id.power_off_roku, R.id.hdmi2_roku, R.id.up_button_roku, R.id.select_button_roku,
                R.id.instant_replay_button_roku, R.id.volumeDowm_button_roku, R.id.mute, R.id.channelUp_button_roku};
        for (int button : buttons) {
            remote.findViewById(button).performClick();
        }
        assertEquals(Arrays.asList("POST /keypress/PowerOff", "POST /keypress/InputHDMI2", "POST /keypress/Up",
                "POST /keypress/Select", "POST /keypress/InstantReplay", "POST /keypress/VolumeDown",
                "POST /keypress/VolumeMute", "POST /keypress/ChannelUp"), tv.awaitRequests(buttons.length));
    }

    @Test
    public void k3_appsListShowsTheTvsAppsAndLaunchesTheTappedOne() throws Exception {
        SmartRemoteActivity_Roku remote = openRemote("127.0.0.1");
        remote.findViewById(R.id.appsList_roku).performClick();
        Intent next = shadowOf(remote).getNextStartedActivity();
        assertEquals(SmartAppsListRoku.class.getName(), next.getComponent().getClassName());
        SmartAppsListRoku apps = Robolectric.buildActivity(SmartAppsListRoku.class, next).setup().get();
        ListView list = apps.findViewById(R.id.appListView);
        // The app list is filled off the main thread. Sleep, then run the main looper, until two
        // rows show or 10 seconds pass; on a timeout the row check below fails instead of hanging.
        for (long end = System.currentTimeMillis() + 10000; list.getCount() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("Netflix", "YouTube"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));

        // Position 1 is YouTube, so the launch goes to 837 after the one query that filled the
        // list.
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("GET /query/apps", "POST /launch/837"), tv.awaitRequests(2));
    }

    @Test
    public void k4_keyboardSendsTypedCharactersAndBackspaces() throws Exception {
        SmartRemoteActivity_Roku remote = openRemote("127.0.0.1");
        remote.findViewById(R.id.keyboard_button_roku).performClick();
        EditText field = remote.findViewById(R.id.keyboard_text_roku);
        assertEquals(View.VISIBLE, field.getVisibility());

        // "a" then " b" leaves "a b". Deleting 2..3 removes the "b", which is one Backspace. Each
        // new character goes as its own Lit_ keypress, with the space URL-encoded as %20.
        field.getText().append("a");
        field.getText().append(" b");
        field.getText().delete(2, 3);
        assertEquals(Arrays.asList("POST /keypress/Lit_a", "POST /keypress/Lit_%20", "POST /keypress/Lit_b",
                "POST /keypress/Backspace"), tv.awaitRequests(4));
    }
}
