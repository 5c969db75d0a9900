package com.dralanex.dralanex.wifiremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dralanex.R;
import com.dralanex.android.activities.ic_RemoteActivity_Android;
import com.dralanex.dralanex.wifiremote.utility.SmartDBHelper;
import com.dralanex.dralanex.wifiremote.utility.SmartTvItem;
import com.dralanex.roku.SmartMainActivity_Roku;
import com.dralanex.sony.activities.RemoteActivity_Sony;
import com.gardera.universal.tv.remote.Launch;
import com.gardera.universal.tv.remote.activity.PhiHomeActivity;
import com.gardera.universal.tv.remote.activity.PhiRemoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The Wi-Fi tab and SmartParentActivity list the catalogue's Wi-Fi models; a tap opens that model's remote. */
@RunWith(RobolectricTestRunner.class)
public class WifiTvListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The model rows of the list on screen: the first section's child list. */
    private static ListView models(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.brandList);
        // Depends on the layout: child 0 of the RecyclerView is the first section, and that
        // section's child 1 is the ListView of models.
        return (ListView) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
    }

    private static String name(ListView models, int row) {
        // getChildAt counts only rows that are laid out, so the row must be on screen.
        return ((TextView) models.getChildAt(row).findViewById(R.id.child)).getText().toString();
    }

    /** Taps a model row; returns the screen that the tap starts. */
    private static Intent tap(Activity screen, int row) {
        ListView models = models(screen);
        // The row index serves as both the position and the id.
        models.performItemClick(models.getChildAt(row), row, row);
        // Taking the intent off the queue means each tap sees only the start it caused.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> remote, String title, Intent started) {
        assertEquals(remote.getName(), started.getComponent().getClassName());
        assertEquals(title, started.getStringExtra("title"));
    }

    @Test
    public void wifiTabListsTheModelsAndOpensTheTappedOne() {
        Launch.loopbackOnly();
        PhiHomeActivity home = Robolectric.buildActivity(PhiHomeActivity.class).setup().get();
        idle();
        home.findViewById(com.gardera.universal.tv.remote.R.id.startBtn).performClick();
        // startBtn opens a dialog; btnGo starts the screen whose intent builds PhiRemoteActivity
        // below.
        ShadowDialog.getLatestDialog().findViewById(com.gardera.universal.tv.remote.R.id.btnGo).performClick();
        Intent go = shadowOf(home).getNextStartedActivity();
        PhiRemoteActivity remote = Robolectric.buildActivity(PhiRemoteActivity.class, go).setup().get();
        remote.findViewById(com.gardera.universal.tv.remote.R.id.secondTab).performClick();
        idle();
        ListView models = models(remote);
        // This test saves no list, so only the seeded model shows.
        assertEquals(1, models.getCount());
        assertEquals("PHILIPS TV - Android", name(models, 0));
        Intent started = tap(remote, 0);
        assertOpens(ic_RemoteActivity_Android.class, "PHILIPS TV - Android", started);
        // The title extra from the tap becomes the remote screen's title.
        Activity tv = Robolectric.buildActivity(ic_RemoteActivity_Android.class, started).setup().get();
        assertEquals("PHILIPS TV - Android", ((TextView) tv.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void brandScreenListsTheModelsUnderItsTitleOpensEachAndLeaves() {
        new SmartDBHelper(context).saveTvList(Arrays.asList(
                new SmartTvItem("1", "SONY Bravia TV - Android", "true", "false", "false", "false"),
                new SmartTvItem("2", "TCL TV - Roku", "true", "false", "false", "false"),
                new SmartTvItem("3", "LG Smart TV", "true", "false", "false", "false")));
        SmartParentActivity screen = Robolectric.buildActivity(SmartParentActivity.class).setup().get();
        idle();
        assertEquals(context.getString(R.string.wifi_tv_models), ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // Sorted by name: LG comes first although it was saved third.
        assertEquals("LG Smart TV", name(models(screen), 0));
        // Each model opens its own remote with its name as the title; rows 0–2 follow the sorted
        // order.
        assertOpens(WifiTv.class, "LG Smart TV", tap(screen, 0));
        assertOpens(RemoteActivity_Sony.class, "SONY Bravia TV - Android", tap(screen, 1));
        assertOpens(SmartMainActivity_Roku.class, "TCL TV - Roku", tap(screen, 2));
        // With no inner fragment open, the back button finishes the screen.
        screen.findViewById(R.id.backBtn).performClick();
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(SmartParentActivity.class).setup().get();
        // A new screen with an inner fragment: the first back returns to the brand fragment, and
        // the second finishes the screen.
        screen.setFragment(new Fragment());
        idle();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SmartSmartRemoteBrandFragment);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
