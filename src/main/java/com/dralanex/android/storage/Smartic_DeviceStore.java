package com.dralanex.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dralanex.android.discovery.DeviceInfo;

/**
 * The Android TV that the remote connects to, kept as its tcp:// URI, and the service settings.
 */
public class Smartic_DeviceStore {
    /**
     * Changing either name makes the saved device unreachable.
     */
    private static final String PREFERENCES = "atv_device";
    private static final String KEY_DEVICE = "device_uri";

    /** The service keeps running while the remote screen is paused. */
    public static boolean keepServiceRunning = false;
    /** Wi-Fi loss stops the service by the kill broadcast instead of stopService. */
    public static boolean useKillBroadcast = true;

    public static DeviceInfo getSavedDevice(Context context) {
        // Returns null when nothing has been saved or the device was forgotten.
        String uri = preferences(context).getString(KEY_DEVICE, null);
        return uri == null ? null : DeviceInfo.fromUri(Uri.parse(uri));
    }

    /** A null device forgets the saved one. */
    public static void saveDevice(Context context, DeviceInfo deviceInfo) {
        // apply() writes to disk in the background, but a read in this process sees the new value
        // at once.
        preferences(context).edit()
                .putString(KEY_DEVICE, deviceInfo == null ? null : deviceInfo.getUri().toString())
                .apply();
    }

    /**
     * MODE_PRIVATE keeps the file to this app.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
