package com.gardera.universal.tv.remote.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.viewpager.widget.ViewPager;

import com.gardera.universal.tv.remote.Launch;
import com.gardera.universal.tv.remote.R;
import com.gardera.universal.tv.remote.adapter.PhiRemotePagerAdapter;
import com.gardera.universal.tv.remote.devices.ShadowConsumerIrManager;
import com.gardera.universal.tv.remote.model.PhiTvRemote;
import com.gardera.universal.tv.remote.util.PhiSavedRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The IR remote, from the start: home → start → Go → PhiRemoteActivity. */
@RunWith(RobolectricTestRunner.class)
public class PhiRemoteActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PhiHomeActivity home;
    private ActivityController<PhiRemoteActivity> remoteController;
    private PhiRemoteActivity remote;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The remote screen as a user reaches it; the home screen runs once per test (it copies the IR database). */
    private void remoteScreen() throws InterruptedException {
        // Only the first call goes through the home screen and uses the intent Go started. Later
        // calls in the same test start the remote with this plain intent.
        Intent go = new Intent(context, PhiRemoteActivity.class);
        if (home == null) {
            // Set before the home screen's web requests.
            Launch.loopbackOnly();
            home = Robolectric.buildActivity(PhiHomeActivity.class).setup().get();
            File db = home.getDatabasePath("PhilipData.mp4");
            // Polls for up to 10 s until the copied file holds 40000 bytes. The loop ends on
            // timeout without failing, so a short copy shows up later as failing queries.
            for (long end = System.currentTimeMillis() + 10000; db.length() < 40000 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            idle();
            home.findViewById(R.id.startBtn).performClick();
            // Go is pressed without waiting for the picker's title, unlike in PhiHomeActivityTest.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnGo).performClick();
            go = shadowOf(home).getNextStartedActivity();
        }
        // The controller is kept so that tests can pause and resume the screen.
        remoteController = Robolectric.buildActivity(PhiRemoteActivity.class, go).setup();
        remote = remoteController.get();
        idle();
    }

    private PhiControlingRemoteActivity started(View tapped) {
        tapped.performClick();
        idle();
        // Robolectric only records started intents, so the started screen is built here from the
        // intent PhiRemoteActivity recorded.
        PhiControlingRemoteActivity screen = Robolectric.buildActivity(PhiControlingRemoteActivity.class,
                shadowOf(remote).getNextStartedActivity()).setup().get();
        idle();
        return screen;
    }

    private PhiControlingRemoteActivity addNew() {
        PhiControlingRemoteActivity screen = started(remote.findViewById(R.id.addNewBtn));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return screen;
    }

    private static String code(Context context, int codeSet, String key) {
        // key is joined into the SQL, so it must be a column name. The id is bound. If no row has
        // this id, moveToFirst fails and getString throws.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("PhilipData.mp4").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT " + key + " FROM tv_remote WHERE id = ?", new String[] {String.valueOf(codeSet)})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The database's codes are NEC at 38 kHz (divisor 006D): 38028 Hz, bursts of whole 26 µs periods. */
    private static void assertSent(Context screen, String pronto) {
        ShadowConsumerIrManager ir = Shadow.extract(screen.getSystemService(Context.CONSUMER_IR_SERVICE));
        String[] words = pronto.split(" ");
        // The first four words are the Pronto header. Each later word counts carrier periods of 26
        // µs; for example, 0156 is 342 periods, which is 8892 µs. A code needs at least four
        // words.
        int[] pattern = new int[words.length - 4];
        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = Integer.parseInt(words[i + 4], 16) * 26;
        }
        assertEquals(38028, ir.getLastFrequency());
        assertArrayEquals(pattern, ir.getLastPattern());
    }

    private static int rows(String name) {
        return new PhiSavedRemote(RuntimeEnvironment.getApplication())
                .findWithQuery("SELECT * FROM SAVED_REMOTE WHERE REMOTE_NAME = ?", name).size();
    }

    private void save(PhiControlingRemoteActivity screen, String name) {
        // The name is typed before the positive button is pressed, so it is the name that save
        // reads.
        screen.findViewById(R.id.ll_green).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_remote_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static boolean sameDrawable(View view, int drawable) {
        // Drawables loaded from one resource share a ConstantState, so identity tells which
        // resource a background came from.
        return view.getBackground().getConstantState() == view.getContext().getDrawable(drawable).getConstantState();
    }

    /** IR and Wi-Fi tabs; a tap or a swipe switches the page and the tab backgrounds; back leaves. */
    @Test
    public void remoteScreenHasIrAndWifiTabs() throws Exception {
        remoteScreen();
        ViewPager pager = remote.findViewById(R.id.pager);
        TextView first = remote.findViewById(R.id.firstTab);
        TextView second = remote.findViewById(R.id.secondTab);
        assertEquals(2, pager.getAdapter().getCount());
        second.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(sameDrawable(second, R.drawable.phiselected_tab_icon));
        assertTrue(sameDrawable(first, R.drawable.phiunselected_tab_icon));
        // Set directly rather than through a tab click, to cover the swipe path that updates the
        // tabs.
        pager.setCurrentItem(0);
        assertTrue(sameDrawable(first, R.drawable.phiselected_tab_icon));
        assertTrue(sameDrawable(second, R.drawable.phiunselected_tab_icon));
        remote.findViewById(R.id.ic_back).performClick();
        assertTrue(remote.isFinishing());
    }

    /** The IR tab lists the saved remotes by name and reloads them on resume. */
    @Test
    public void irTabListsSavedRemotesAndRefreshesOnResume() throws Exception {
        // The context constructor runs before any insert(). Every test that inserts rows does this
        // first.
        new PhiSavedRemote(context);
        new PhiSavedRemote("1", "Living room", "", "1", false).insert();
        remoteScreen();
        ListView saved = remote.findViewById(R.id.rv_saved_device);
        assertEquals(1, saved.getAdapter().getCount());
        assertEquals("Living room", ((TextView) saved.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
        new PhiSavedRemote("2", "Kitchen", "", "1", false).insert();
        // The count is read again from the same ListView, so this shows the list was reloaded on
        // resume.
        remoteController.pause().resume();
        assertEquals(2, saved.getAdapter().getCount());
    }

    /** Add new tests the first brand's code sets page by page; keys and digits transmit the page's codes. */
    @Test
    public void addNewTestsEachCodeSetPageByPage() throws Exception {
        remoteScreen();
        PhiControlingRemoteActivity screen = addNew();
        TextView header = screen.findViewById(R.id.counterTestRemote);
        ViewPager pages = screen.findViewById(R.id.vp_remotes);
        assertEquals("Test Remote 1", header.getText().toString());
        // Three pages, one per code set of the first brand. Page n sends code set n + 1, as the
        // code() calls below check.
        assertEquals(3, pages.getAdapter().getCount());
        // The child index matches the page index only because the pager created pages 0 and 1 in
        // order at setup.
        pages.getChildAt(0).findViewById(R.id.iv_power_off).performClick();
        assertSent(screen, code(screen, 1, "power"));

        screen.findViewById(R.id.ll_next).performClick();
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Test Remote 2", header.getText().toString());
        pages.getChildAt(1).findViewById(R.id.iv_vol_up).performClick();
        assertSent(screen, code(screen, 2, "volplus"));
        pages.getChildAt(1).findViewById(R.id.ll_digits).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_seven).performClick();
        assertSent(screen, code(screen, 2, "seven"));

        screen.findViewById(R.id.ll_previous).performClick();
        assertEquals(0, pages.getCurrentItem());
        assertEquals("Test Remote 1", header.getText().toString());
    }

    /** After the ad, an empty or an already saved name is refused; a new one is stored, listed and marks the rate prompt. */
    @Test
    public void saveRefusesEmptyAndDuplicateNames() throws Exception {
        remoteScreen();
        PhiControlingRemoteActivity screen = addNew();
        // A name of blanks counts as empty.
        save(screen, "  ");
        assertEquals(context.getString(R.string.remote_name_is_empty), ShadowToast.getTextOfLatestToast());
        // The first key of the rate config stays 0 until a remote is saved and is 1 afterwards.
        assertEquals(Integer.valueOf(0), new PhiSavedRemote(context).getRateConfig().keySet().iterator().next());
        save(screen, "Bedroom");
        assertEquals(context.getString(R.string.remote_saved), ShadowToast.getTextOfLatestToast());
        save(screen, "Bedroom");
        assertEquals(context.getString(R.string.remote_exist), ShadowToast.getTextOfLatestToast());
        // The refused duplicate added no row.
        assertEquals(1, rows("Bedroom"));
        assertEquals(Integer.valueOf(1), new PhiSavedRemote(context).getRateConfig().keySet().iterator().next());

        remoteController.pause().resume();
        ListView saved = remote.findViewById(R.id.rv_saved_device);
        assertEquals("Bedroom", ((PhiSavedRemote) saved.getAdapter().getItem(0)).remoteName);
    }

    /** A saved remote opens after the ad as one page with no test bar; its keys send its own code set. */
    @Test
    public void savedRemoteOpensWithItsOwnCodes() throws Exception {
        new PhiSavedRemote(context);
        new PhiSavedRemote("2", "Kitchen", "", "1", false).insert();
        remoteScreen();
        ListView saved = remote.findViewById(R.id.rv_saved_device);
        saved.performItemClick(saved.getChildAt(0), 0, 0);
        PhiControlingRemoteActivity screen = Robolectric.buildActivity(PhiControlingRemoteActivity.class,
                shadowOf(remote).getNextStartedActivity()).setup().get();
        idle();
        ViewPager pages = screen.findViewById(R.id.vp_remotes);
        assertEquals(1, pages.getAdapter().getCount());
        // Test bar is hidden for a saved remote.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_bottom).getVisibility());
        pages.getChildAt(0).findViewById(R.id.ll_mute).performClick();
        assertSent(screen, code(screen, 2, "mute"));
    }

    /** The delete icon asks first; "no" keeps the remote, "yes" removes it from the table and the list. */
    @Test
    public void deleteAsksThenRemovesTheRemote() throws Exception {
        new PhiSavedRemote(context);
        new PhiSavedRemote("2", "Kitchen", "", "1", false).insert();
        remoteScreen();
        ListView saved = remote.findViewById(R.id.rv_saved_device);
        saved.getChildAt(0).findViewById(R.id.iv_delete_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, rows("Kitchen"));
        assertEquals(1, saved.getAdapter().getCount());
        saved.getChildAt(0).findViewById(R.id.iv_delete_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows("Kitchen"));
        assertEquals(0, saved.getAdapter().getCount());
    }

    /** The saved remotes' database reads version 0 until a version row is inserted, then that version. */
    @Test
    public void remoteDatabaseVersionIsZeroUntilOneIsInserted() {
        PhiSavedRemote saved = new PhiSavedRemote(context);
        assertEquals(0, saved.getRemoteDatabaseVersion());
        saved.insertRemoteDatabaseVersion(2);
        assertEquals(2, saved.getRemoteDatabaseVersion());
    }

    /** Back leaves at once before any save and once rated; after a save it asks for a rating first. */
    @Test
    public void backAsksForARatingAfterASaveUntilRated() throws Exception {
        remoteScreen();
        remote.onBackPressed();
        assertTrue(remote.isFinishing());

        // Marks that a save has happened. The flag is read by the new remote screen that
        // remoteScreen() starts.
        new PhiSavedRemote(context).setIsClickedOk(true);
        remoteScreen();
        remote.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(remote.isFinishing());
        rate.findViewById(R.id.rateLater).performClick();
        assertTrue(remote.isFinishing());

        new PhiSavedRemote(context).setIsRate(true);
        remoteScreen();
        remote.onBackPressed();
        assertTrue(remote.isFinishing());
        // No new dialog was shown, so the latest dialog is still the one from before.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    /** hex2ir: a good Pronto code becomes frequency and pattern; a malformed or short one sends nothing and says so. */
    @Test
    public void keysTransmitGoodCodesAndRefuseMalformedOnes() throws Exception {
        PhiControlingRemoteActivity screen = Robolectric.setupActivity(PhiControlingRemoteActivity.class);
        // One string per parameter of PhiTvRemote's constructor. getConstructors() has no defined
        // order, so index 0 assumes the class has a single public constructor.
        String[] codes = new String[29];
        // 0156, 00AB, 0015 and 05F1 are 342, 171, 21 and 1521 periods, the pattern expected below.
        Arrays.fill(codes, "0000 006D 0002 0000 0156 00AB 0015 05F1");
        // The loop below relies on ll_tv_av sending entry 2 (a word that is not hex) and iv_ch_up
        // sending entry 3 (the header only).
        codes[2] = "0000 006D 0001 0000 0156 00ZZ";
        codes[3] = "0000 006D";
        PhiTvRemote remoteCodes = (PhiTvRemote) PhiTvRemote.class.getConstructors()[0].newInstance((Object[]) codes);
        View page = (View) new PhiRemotePagerAdapter(screen, Arrays.asList(remoteCodes), screen)
                .instantiateItem(new FrameLayout(screen), 0);
        ShadowConsumerIrManager ir = Shadow.extract(screen.getSystemService(Context.CONSUMER_IR_SERVICE));

        page.findViewById(R.id.iv_power_off).performClick();
        assertEquals(38028, ir.getLastFrequency());
        assertArrayEquals(new int[] {342 * 26, 171 * 26, 21 * 26, 1521 * 26}, ir.getLastPattern());
        for (int key : new int[] {R.id.ll_tv_av, R.id.iv_ch_up}) {
            // Clears earlier toasts so the check sees only this click's toast.
            ShadowToast.reset();
            page.findViewById(key).performClick();
            assertEquals(context.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
            // The last pattern is still the four entries of the good code, so nothing was sent.
            assertEquals(4, ir.getLastPattern().length);
        }
    }
}
