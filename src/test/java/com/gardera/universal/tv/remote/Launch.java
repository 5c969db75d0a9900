package com.gardera.universal.tv.remote;

import static android.graphics.Bitmap.CompressFormat.PNG;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not part of the suite (the class name does not end in Test). Starts one activity on demand,
 * optionally clicks a view, and saves screenshots to target/screenshots/:
 *   mvn test -Dtest=Launch [-Dactivity=<activity class>] [-Dclick=<view id name>]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Launch {
  @Test
  public void launch() throws IOException, ClassNotFoundException {
    loopbackOnly();
    // Class.forName throws ClassNotFoundException for an unknown name, and asSubclass throws
    // ClassCastException for a class that is not an Activity.
    Class<? extends Activity> type = Class.forName(
        System.getProperty("activity", "com.gardera.universal.tv.remote.activity.PhiHomeActivity")).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(type).setup().get();
    String name = type.getSimpleName();
    String click = System.getProperty("click");
    // getIdentifier gives 0 for a name that is not an id of this package, and then no view is
    // expected to be found, so performClick fails with a NullPointerException.
    if (click != null) {
      activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName()))
          .performClick();
      name += "-" + click;
    }
    // Runs the work the click posted to the main looper, so that the screenshot includes it.
    shadowOf(Looper.getMainLooper()).idle();
    save(activity.getWindow().getDecorView(), name);
    // Only the most recent dialog is saved. An older dialog that is still showing is not.
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      save(dialog.getWindow().getDecorView(), name + "-dialog");
    }
  }

  /**
   * Runs reach no address but this machine's: web requests that libraries make on their own (DeviceName's
   * look-up) go to a proxy on 127.0.0.1 that isn't there, so they fail and the libraries fall back to
   * local data. Loopback addresses bypass the proxy.
   */
  public static void loopbackOnly() {
    // Both schemes are needed because HTTPS requests read only the https.* proxy properties.
    for (String scheme : new String[] {"http", "https"}) {
      System.setProperty(scheme + ".proxyHost", "127.0.0.1");
      System.setProperty(scheme + ".proxyPort", "9");
    }
  }

  private static void save(View view, String name) throws IOException {
    // createBitmap throws for a width or height of 0, which is what a view that has not been laid
    // out reports.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    File out = new File("target/screenshots", name + ".png");
    out.getParentFile().mkdirs();
    try (FileOutputStream stream = new FileOutputStream(out)) {
      // PNG is lossless, so the quality argument has no effect here.
      bitmap.compress(PNG, 100, stream);
    }
    System.out.println("Screenshot: " + out.getAbsolutePath());
  }
}
