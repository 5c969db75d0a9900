package com.gardera.universal.tv.remote.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.universal.tv.remote.Launch;
import com.gardera.universal.tv.remote.R;
import com.gardera.universal.tv.remote.util.PhiSavedRemote;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** The home screen, driven through the real PhiHomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class PhiHomeActivityTest {
    private PhiHomeActivity activity;

    @Before
    public void loopbackOnly() {
        // Every test starts the activity, which makes web requests, so the proxy is set before
        // each one. System properties apply to the whole JVM.
        Launch.loopbackOnly();
    }

    @After
    public void noDatabaseFile() {
        // Otherwise, the apps file set by one test stays set for later tests in the same JVM.
        // startShowsTitlePagesAndCopiesTheIrDatabase expects an empty grid.
        System.clearProperty(FirebaseDatabase.FILE_PROPERTY);
    }

    private PhiHomeActivity start() {
        activity = Robolectric.buildActivity(PhiHomeActivity.class).setup().get();
        // Runs what setup posted to the main looper before the tests inspect the screen or its
        // dialogs.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns and gives null once none are left. Tests rely on
        // this null to show that nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Title, welcome → disclaimer → about on "next", privacy link, IR database copied; no apps file: empty grid. */
    @Test
    public void startShowsTitlePagesAndCopiesTheIrDatabase() throws Exception {
        start();
        assertEquals(activity.getString(R.string.remote_for) + " " + activity.getString(R.string.remote_name),
                ((TextView) activity.findViewById(R.id.rmtFor)).getText().toString());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.otherApps)).getAdapter().getItemCount());

        // Each "next" click shows a new dialog, so the latest dialog is always the page just
        // reached.
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertNotNull(welcome.findViewById(R.id.w_rmtFor));
        welcome.findViewById(R.id.nextImgBtn).performClick();
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertFalse(welcome.isShowing());
        assertTrue(disclaimer.isShowing());
        disclaimer.findViewById(R.id.privacyBtn).performClick();
        Intent privacy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.privacyLink), privacy.getDataString());
        disclaimer.findViewById(R.id.nextImgBtn).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertNull(about.findViewById(R.id.privacyBtn));
        about.findViewById(R.id.nextImgBtn).performClick();
        assertFalse(about.isShowing());

        byte[] asset;
        try (InputStream in = activity.getAssets().open("databases/PhilipData.mp4")) {
            asset = in.readAllBytes();
        }
        File copy = activity.getDatabasePath("PhilipData.mp4");
        // idle() does not finish the copy, so this polls for up to 10 s until the file reaches the
        // asset's length. A copy that is still short then fails the byte comparison rather than
        // hanging.
        for (long end = System.currentTimeMillis() + 10000; copy.length() < asset.length && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
    }

    /** One tile per apps/ entry of the database file; a tap on the icon opens its store page. */
    @Test
    public void otherAppsGridShowsTheDatabaseEntries() throws Exception {
        File apps = File.createTempFile("apps", ".json");
        apps.deleteOnExit();
        Files.write(apps.toPath(), ("{\"apps\": {"
                + "\"a\": {\"name\": \"First\", \"icon\": \"/no/such/icon.png\", \"url\": \"com.example.first\"},"
                + "\"b\": {\"name\": \"Second\", \"icon\": \"/no/such/icon.png\", \"url\": \"com.example.second\"}}}")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, apps.getPath());
        start();
        RecyclerView grid = activity.findViewById(R.id.otherApps);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The holder is null unless position 1 has been bound and laid out, which setup and idle
        // have done by this point.
        View tile = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Second", ((TextView) tile.findViewById(R.id.appName)).getText().toString());
        tile.findViewById(R.id.appIcon).performClick();
        assertEquals("market://details?id=com.example.second", nextStarted().getDataString());
    }

    /** After the ad, the developer's store page; and the share chooser with share_message. */
    @Test
    public void moreAppsAndShareRunAfterTheAd() {
        start();
        activity.findViewById(R.id.ic_otherApp).performClick();
        assertEquals("market://search?q=pub:" + activity.getString(R.string.PunlisherName), nextStarted().getDataString());

        activity.findViewById(R.id.ic_shareApp).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_message, activity.getString(R.string.app_name),
                        "https://play.google.com/store/apps/details?id=" + activity.getPackageName()),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static void tapSmiley(Dialog dialog, int smiley) {
        View rating = dialog.findViewById(R.id.ratingView);
        // The smileys are five equal slots across the view, numbered from 0, and x is the centre
        // of one slot. For example, width 500 and smiley 1 give x = 150.
        float x = rating.getWidth() * (smiley + 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        // Only ACTION_UP is sent, with no ACTION_DOWN before it. The test relies on the rating
        // view acting on the up event alone.
        rating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, rating.getHeight() / 2f, 0));
        idle();
    }

    /** Low smileys thank the user; the top ones record the rating and open the app's store page. */
    @Test
    public void rateDialogThanksOrOpensTheStore() {
        start();
        activity.findViewById(R.id.ic_rate).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rating dialog opened from the home screen has no "later" button. The one shown on
        // leaving PhiRemoteActivity does.
        assertEquals(View.GONE, dialog.findViewById(R.id.rateLater).getVisibility());
        tapSmiley(dialog, 1);
        assertEquals(activity.getString(R.string.thank_u), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());
        // The value under key 0 is 0 after a low smiley and 1 after a top one.
        assertEquals(Integer.valueOf(0), new PhiSavedRemote(activity).getRateConfig().get(0));

        activity.findViewById(R.id.ic_rate).performClick();
        idle();
        tapSmiley(ShadowDialog.getLatestDialog(), 4);
        assertEquals(Integer.valueOf(1), new PhiSavedRemote(activity).getRateConfig().get(0));
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());
    }

    /** The picker lists this phone and names from popular_devices.json; a pick sets the title; Go opens the remote screen. */
    @Test
    public void phonePickerLeadsToTheRemoteScreen() throws Exception {
        start();
        activity.findViewById(R.id.startBtn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        TextView title = picker.findViewById(R.id.PhoneTitle);
        // The title is filled in off the main thread. Each round sleeps, then idles so the posted
        // result can reach the view, for up to 10 s.
        for (long end = System.currentTimeMillis() + 10000; title.getText().length() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        ListView phones = picker.findViewById(R.id.phoneList);
        // Entry 0 is this phone's name and entries 1 to 99 come from popular_devices.json. Only
        // membership is checked below, not order.
        assertEquals(100, phones.getAdapter().getCount());
        assertEquals(phones.getAdapter().getItem(0), title.getText().toString());
        Set<String> names = new HashSet<>();
        try (InputStream in = activity.getAssets().open("popular_devices.json")) {
            JSONArray devices = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < devices.length(); i++) {
                names.add(devices.getJSONObject(i).getString("market_name"));
            }
        }
        for (int i = 1; i < 100; i++) {
            assertTrue(names.contains(phones.getAdapter().getItem(i)));
        }
        // The view is null, position 5, id 5. The title must then equal item 5.
        phones.performItemClick(null, 5, 5);
        assertEquals(phones.getAdapter().getItem(5), title.getText().toString());

        picker.findViewById(R.id.btnGo).performClick();
        assertFalse(picker.isShowing());
        assertEquals(PhiRemoteActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
