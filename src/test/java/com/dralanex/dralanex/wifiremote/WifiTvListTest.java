package com.dralanex.dralanex.wifiremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralanex.R;
import com.gardera.universal.tv.remote.Launch;
import com.gardera.universal.tv.remote.activity.PhiHomeActivity;
import com.gardera.universal.tv.remote.activity.PhiRemoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** W1: the Wi-Fi tab and SmartParentActivity list the catalogue's Wi-Fi models. */
@RunWith(RobolectricTestRunner.class)
public class WifiTvListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The model rows of the list on screen: the first section's child list. */
    private static ListView models(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.brandList);
        return (ListView) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
    }

    private static String name(ListView models, int row) {
        return ((TextView) models.getChildAt(row).findViewById(R.id.child)).getText().toString();
    }

    @Test
    public void wifiTabListsTheModels() {
        Launch.loopbackOnly();
        PhiHomeActivity home = Robolectric.buildActivity(PhiHomeActivity.class).setup().get();
        idle();
        home.findViewById(com.gardera.universal.tv.remote.R.id.startBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.gardera.universal.tv.remote.R.id.btnGo).performClick();
        Intent go = shadowOf(home).getNextStartedActivity();
        PhiRemoteActivity remote = Robolectric.buildActivity(PhiRemoteActivity.class, go).setup().get();
        remote.findViewById(com.gardera.universal.tv.remote.R.id.secondTab).performClick();
        idle();
        ListView models = models(remote);
        assertEquals(1, models.getCount());
        assertEquals("PHILIPS TV - Android", name(models, 0));
    }

    @Test
    public void brandScreenListsTheModelsUnderItsTitleAndLeaves() {
        SmartParentActivity screen = Robolectric.buildActivity(SmartParentActivity.class).setup().get();
        idle();
        assertEquals(context.getString(R.string.wifi_tv_models), ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("PHILIPS TV - Android", name(models(screen), 0));
        screen.findViewById(R.id.backBtn).performClick();
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(SmartParentActivity.class).setup().get();
        idle();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
