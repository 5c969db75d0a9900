/*
 * An IntentService that reads the current Wi-Fi state for each intent it is handed. It starts
 * SmartClientListenerService when Wi-Fi is connected. It stops that service when Wi-Fi is
 * disconnected or when the Wi-Fi manager or its connection info is unavailable. Intents are
 * handled one at a time on the service's worker thread.
 */
package com.dralanex.sony.androidauth;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.dralanex.sony.device.DeviceManager;

public class SmartOnWifiChangedService extends IntentService {
    public SmartOnWifiChangedService() {
        super("ic_OnWifiChangedService");
    }

    /**
     * Does nothing unless the listener service reports itself running;
     * DeviceManager.useKillBroadcast picks between sending a broadcast and calling stopService.
     */
    private void stopClientService(Context context) {
        if (SmartClientListenerService.isRunning(context)) {
            if (DeviceManager.useKillBroadcast) {
                context.sendBroadcast(new Intent("smart.remote.KILL_SERVICE"));
            } else {
                context.stopService(new Intent(context, SmartClientListenerService.class));
            }
        }
    }

    /**
     * Starting a service that is already running delivers another start command to it rather than
     * creating a second instance.
     */
    private void startClientService(Context context, String ssid) {
        Intent serviceIntent = new Intent(context, SmartClientListenerService.class);
        context.startService(serviceIntent);
        Log.d("WifiStateChangeService", "Called");
    }
    protected void onHandleIntent(Intent intent) {
        Context appContext = this.getApplicationContext();
        WifiManager wifiManager = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            this.stopClientService(appContext);
        } else {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo == null) {
                this.stopClientService(appContext);
            } else {
                String ssid = connectionInfo.getSSID();
                NetworkInfo.State state = ((ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                // Intermediate states such as connecting leave the listener service as it is.
                if (NetworkInfo.State.CONNECTED == state) {
                    this.startClientService(appContext, ssid);
                } else if (NetworkInfo.State.DISCONNECTED == state) {
                    this.stopClientService(appContext);
                }

            }
        }
    }
}
