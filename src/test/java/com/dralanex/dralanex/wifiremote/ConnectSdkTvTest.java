package com.dralanex.dralanex.wifiremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralanex.R;
import com.dralanex.dralanex.wifiremote.gallery.FileListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;

/** WifiTv and its screens, against the stand-in TVs of stubs/devices/connectsdk-tvs.json. */
@RunWith(RobolectricTestRunner.class)
public class ConnectSdkTvTest {
  private ActivityController<WifiTv> wifiTv;

  private WifiTv startWifiTv(String tvsFile) {
    // The system property names the file listing the TVs; a null file clears it, so no TV is
    // found.
    if (tvsFile == null) System.clearProperty("connectsdk.tvs");
    else System.setProperty("connectsdk.tvs", tvsFile);
    // as TVWifiListActivitiesManager starts it for "LG Smart TV"
    Intent intent = new Intent().putExtra("title", "LG Smart TV");
    wifiTv = Robolectric.buildActivity(WifiTv.class, intent).setup();
    idle();
    return wifiTv.get();
  }

  private WifiTv connect() {
    WifiTv activity = startWifiTv("stubs/devices/connectsdk-tvs.json");
    // Item 0 of the picker is Living Room TV, the first entry of the file.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    idle();
    return activity;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * getView is called with no recycled row, so it reflects the adapter's current state.
   */
  private static boolean marked(ListView list, int position) {
    return list.getAdapter().getView(position, null, list).findViewById(R.id.itemMark).getVisibility() == View.VISIBLE;
  }

  private static String name(ListView list, int position) {
    View row = list.getAdapter().getView(position, null, list);
    return ((TextView) row.findViewById(R.id.itemName)).getText().toString();
  }

  @After
  public void tearDown() {
    if (wifiTv != null) wifiTv.destroy();
    // The file server is static and outlives the activity. Stopping it lets the next test serve
    // again.
    if (FileListAdapter.currentServer != null) FileListAdapter.currentServer.stop();
    // System properties are process-wide, so the next test must not inherit the file choice.
    System.clearProperty("connectsdk.tvs");
  }

  @Test
  public void wifiTvListsConnectsAndOpensTheThreeScreens() {
    WifiTv activity = startWifiTv("stubs/devices/connectsdk-tvs.json");
    assertEquals("LG Smart TV", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(picker.isShowing());
    ListAdapter tvs = picker.getListView().getAdapter();
    assertEquals(2, tvs.getCount());
    // Item 1 is Bedroom TV, so item 0, picked below, is Living Room TV, as the status line
    // confirms.
    assertEquals("Bedroom TV", tvs.getItem(1).toString());

    shadowOf(picker).clickOnItem(0);
    idle();
    assertEquals("Connected to Living Room TV", ((TextView) activity.findViewById(R.id.status)).getText().toString());
    // The control is static on WifiTv, and connecting sets it; the three screens below depend on
    // it.
    assertNotNull(WifiTv.getTvControl());

    activity.findViewById(R.id.appsBtn).performClick();
    // getNextStartedActivity takes each start out of the queue, so every assert sees only the
    // intent of the button just clicked.
    assertEquals(AppsList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    activity.findViewById(R.id.channelsBtn).performClick();
    assertEquals(ChannelList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    activity.findViewById(R.id.mediaBtn).performClick();
    assertEquals(SmartBrowseGallery.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void wifiTvWithoutTvsSaysSoAndOpensNothing() {
    WifiTv activity = startWifiTv(null);
    assertEquals("No TV found on this network", ((TextView) activity.findViewById(R.id.status)).getText().toString());
    activity.findViewById(R.id.appsBtn).performClick();
    // Without a TV, the buttons start no screen at all.
    assertEquals(null, shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void appsAreListedWithTheRunningOneMarkedAndATapLaunchesIt() {
    connect();
    AppsList apps = Robolectric.buildActivity(AppsList.class).setup().get();
    idle();
    ListView list = apps.appListView;
    assertEquals(3, list.getAdapter().getCount());
    assertEquals("Netflix", name(list, 0));
    assertEquals("YouTube", name(list, 1));
    // The running app comes from the TV file; only YouTube is marked before the tap.
    assertTrue(marked(list, 1));
    assertFalse(marked(list, 0));

    shadowOf(list).performItemClick(0);
    idle();
    // The tap moves the mark: the launched app is marked and the previous one is not.
    assertTrue(marked(list, 0));
    assertFalse(marked(list, 1));
  }

  @Test
  public void channelsAreListedWithTheCurrentOneMarkedAndATapChangesIt() {
    connect();
    ChannelList channels = Robolectric.buildActivity(ChannelList.class).setup().get();
    idle();
    ListView list = channels.channelListView;
    assertEquals(3, list.getAdapter().getCount());
    // The row shows the channel number and name separated by two spaces.
    assertEquals("7  Movies", name(list, 2));
    assertTrue(marked(list, 1));

    shadowOf(list).performItemClick(2);
    idle();
    assertTrue(marked(list, 2));
    assertFalse(marked(list, 1));
  }

  @Test
  public void galleryOpensWithoutStorageThenCastsImageAudioAndVideoFiles() throws Exception {
    connect();
    File root = Environment.getExternalStorageDirectory();
    // File.delete removes a directory only when it is empty. Here it makes the gallery open with
    // no storage root.
    root.delete();
    Robolectric.buildActivity(SmartBrowseGallery.class).setup();
    assertEquals(0, SmartBrowseGallery.gridView.getAdapter().getCount());
    root.mkdirs();
    String[][] files = {{"holiday photo.png", "ImageLaunched", "image/png"}, {"song.mp3", "AudioLaunched", "audio/mpeg"},
        {"tune.m4a", "AudioLaunched", "audio/mp4"}, {"clip.mp4", "VideoLaunched", "video/mp4"}};
    for (String[] file : files) {
      try (FileOutputStream out = new FileOutputStream(new File(root, file[0]))) {
        out.write(("content of " + file[0]).getBytes());
      }
    }
    // A new gallery, so the file list is read after the files exist.
    SmartBrowseGallery gallery = Robolectric.buildActivity(SmartBrowseGallery.class).setup().get();
    // the phone's Wi-Fi address, which the cast URL names: this machine
    WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
    // Sets a loopback address so the cast URL points at the server on this machine.
    shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
    shadowOf((WifiManager) gallery.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

    FileListAdapter adapter = (FileListAdapter) SmartBrowseGallery.gridView.getAdapter();
    for (String[] file : files) {
      int position = SmartBrowseGallery.fileNames.indexOf(file[0]);
      assertTrue(file[0] + " listed", position >= 0);
      // Cleared for each file, so the loop waits for this launch rather than seeing the previous
      // one.
      adapter.launchStatus = null;
      adapter.getView(position, null, SmartBrowseGallery.gridView).performClick();
      // Waits up to 100 × 50 ms = 5 s of real time for the server and the launch.
      for (int i = 0; i < 100 && adapter.launchStatus == null; i++) {
        Thread.sleep(50);
        idle();
      }
      assertNotNull(file[0] + " played", adapter.launchStatus);
      assertEquals(file[1], adapter.launchStatus.message);
      // The multi-argument URI constructor percent-encodes the space in "holiday photo.png". The
      // path is the file's path under the root, on port 8088.
      URL served = new URI("http", null, "127.0.0.1", 8088, new File(root, file[0]).getPath(), null, null).toURL();
      // The content type must follow the file extension, e.g. .m4a gives audio/mp4.
      assertEquals(file[2], served.openConnection().getContentType());
    }
  }
}
