// Stand-in for Connect SDK (no registry serves it): a service that a TV offers; answers reach the main thread.
package com.connectsdk.service;

import android.os.Handler;
import android.os.Looper;

public class DeviceService {
    public enum PairingType {
        NONE
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
