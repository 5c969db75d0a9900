package com.dralanex.sony.device;

import android.content.Context;

import com.dralanex.android.discovery.DeviceInfo;
import com.dralanex.android.storage.Smartic_DeviceStore;

/**
 * The TV that the Sony remote uses. A Sony TV runs Android TV, so this is the Android TV stack's
 * saved device (and its service settings), under the names that the Sony screens call.
 */
public class DeviceManager extends Smartic_DeviceStore {
    /**
     * Both accessors pass straight to the inherited store, so the Sony screens and the Android TV
     * screens share one saved device.
     */
    public static DeviceInfo getDevice(Context context) {
        return getSavedDevice(context);
    }

    /** A null device forgets the saved one. */
    public static void setDevice(Context context, DeviceInfo device) {
        saveDevice(context, device);
    }
}
