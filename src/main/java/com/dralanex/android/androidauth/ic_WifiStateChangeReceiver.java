/*
 * On every broadcast it receives, logs a debug line and starts ic_OnWifiChangedService through the
 * receiving context, passing none of the incoming intent's extras.
 */
package com.dralanex.android.androidauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ic_WifiStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ic_WifiStateChangeReceiver", "Called");
        Intent i = new Intent(context, ic_OnWifiChangedService.class);
        context.startService(i);
    }
}
