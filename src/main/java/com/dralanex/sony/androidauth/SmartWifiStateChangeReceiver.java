/*
 * Starts SmartOnWifiChangedService for every broadcast delivered here, after a debug log; the
 * received intent's action and extras are not passed on.
 */
package com.dralanex.sony.androidauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SmartWifiStateChangeReceiver extends BroadcastReceiver {
    public SmartWifiStateChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ic_WifiStateChangeReceiver", "Called");

        context.startService(new Intent(context, SmartOnWifiChangedService.class));
    }
}
