/*
 * Starts or stops the client listener service to match the current Wi-Fi state whenever an intent
 * reaches this IntentService. onHandleIntent reads the Wi-Fi connection info and Wi-Fi network
 * state. It starts the listener when Wi-Fi is connected and stops it when Wi-Fi is disconnected or
 * its information is unavailable. Stopping is skipped when the listener is not running.
 */
package com.dralanex.android.androidauth;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.dralanex.android.storage.Smartic_DeviceStore;

public class ic_OnWifiChangedService extends IntentService {

    public ic_OnWifiChangedService() {
        // Name given to the IntentService worker thread.
        super("ic_OnWifiChangedService");
    }

    private void stopListening(Context ctx) {
        if (ic_ClientListenerService.isServiceRunning(ctx)) {
            // The config flag chooses between the kill broadcast, on which the listener stops
            // itself, and a direct stopService call.
            if (Smartic_DeviceStore.useKillBroadcast) {
                ctx.sendBroadcast(new Intent("smart.android.KILL_SERVICE"));
            } else {
                ctx.stopService(new Intent(ctx, ic_ClientListenerService.class));
            }
        }
    }

    private void startListening(Context ctx, String nwid) {
        // If the listener is already running, this delivers another start request rather than
        // creating a second instance.
        ctx.startService(new Intent(ctx, ic_ClientListenerService.class));
        Log.d("WifiStateChangeService", "Called");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context ctx = getApplicationContext();

        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            stopListening(ctx);
            return;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            stopListening(ctx);
            return;
        }

        String nwid = wifiInfo.getSSID();

        ConnectivityManager connManager =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo =
                connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State netState = networkInfo.getState();

        // Only these two states act. CONNECTING, DISCONNECTING, SUSPENDED and UNKNOWN leave the
        // listener as it is.
        if (netState == NetworkInfo.State.CONNECTED) {
            startListening(ctx, nwid);
        } else if (netState == NetworkInfo.State.DISCONNECTED){
            stopListening(ctx);
        }
    }
}
