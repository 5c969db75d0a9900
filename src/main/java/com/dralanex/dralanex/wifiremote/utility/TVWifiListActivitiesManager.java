/*
 * Opens the remote-control screen for a chosen TV by matching its display title against a fixed
 * set of strings and picking the activity class for it. Titles ending in " - Roku", plus one other
 * Roku entry, go to SmartMainActivity_Roku. Most " - Android" titles go to
 * ic_RemoteActivity_Android, one goes to RemoteActivity_Sony, and anything else falls through to
 * WifiTv. The title is also passed to the opened screen as an extra.
 */
package com.dralanex.dralanex.wifiremote.utility;

import android.app.Activity;
import android.content.Intent;

import com.dralanex.android.activities.ic_RemoteActivity_Android;
import com.dralanex.roku.SmartMainActivity_Roku;
import com.dralanex.sony.activities.RemoteActivity_Sony;
import com.dralanex.dralanex.wifiremote.WifiTv;

public class TVWifiListActivitiesManager {

    /**
     * Used both as the Intent's context and to call startActivity, so it must be a live activity
     * when startTVActivity runs.
     */
    private Activity activity;

    public TVWifiListActivitiesManager(Activity activity) {
        this.activity = activity;
    }

    public void startTVActivity(String title) {
        Intent intent;
        // A switch on a String compares with equals, so a title must match exactly, including
        // case, spacing and suffix. A null title throws NullPointerException here. For example,
        // the default entry seeded by SmartDBHelper matches one of the ic_RemoteActivity_Android
        // cases.
        switch (title) {
            case "SONY Bravia TV - Android":
                intent = new Intent(activity, RemoteActivity_Sony.class);
                break;

            // This explicit case opens the same WifiTv screen as the default branch.
            case "LG Smart TV":
                intent = new Intent(activity, WifiTv.class);
                break;

            case "TCL TV - Android":
                intent = new Intent(activity, ic_RemoteActivity_Android.class);
                break;


            // Matching is on the whole string, so a new " - Roku" title without its own case does
            // not reach SmartMainActivity_Roku and falls through to WifiTv.
            case "TCL TV - Roku":
                intent = new Intent(activity, SmartMainActivity_Roku.class);
                break;

            case "SHARP Aquos - Android":
                intent = new Intent(activity, ic_RemoteActivity_Android.class);
                break;

            case "SHARP Aquos - Roku":
                intent = new Intent(activity, SmartMainActivity_Roku.class);
                break;

            case "Hisense TV - Roku":
                intent = new Intent(activity, SmartMainActivity_Roku.class);
                break;

            case "Insignia TV - Roku":
                intent = new Intent(activity, SmartMainActivity_Roku.class);
                break;

            case "Roku Express + Roku Media Player":
                intent = new Intent(activity, SmartMainActivity_Roku.class);
                break;

            case "PHILIPS TV - Android":
                intent = new Intent(activity, ic_RemoteActivity_Android.class);
                break;

            case "Arcelik TV - Android":
                intent = new Intent(activity, ic_RemoteActivity_Android.class);
                break;

            case "Vestel TV - Android":
                intent = new Intent(activity, ic_RemoteActivity_Android.class);
                break;

            case "KAON 4K - Android":
                intent = new Intent(activity, ic_RemoteActivity_Android.class);
                break;

            case "Razor Forge TV - Android":
                intent = new Intent(activity, ic_RemoteActivity_Android.class);
                break;

            case "LeEco - Android":
                intent = new Intent(activity, ic_RemoteActivity_Android.class);
                break;

            case "Google Nexus - Android":
                intent = new Intent(activity, ic_RemoteActivity_Android.class);
                break;

            case "Xiomi Mi Box - Android":
                intent = new Intent(activity, ic_RemoteActivity_Android.class);
                break;

            case "LMT TV iekārta - Android":
                intent = new Intent(activity, ic_RemoteActivity_Android.class);
                break;

            case "Nvidia Shield - Android":
                intent = new Intent(activity, ic_RemoteActivity_Android.class);
                break;

            case "FreeBox Mini 4K - Android":
                intent = new Intent(activity, ic_RemoteActivity_Android.class);
                break;

            case "Tsuyata Stick - Android":
                intent = new Intent(activity, ic_RemoteActivity_Android.class);
                break;

            case "LEONET LifeStick - Android":
                intent = new Intent(activity, ic_RemoteActivity_Android.class);
                break;

            // Every title not listed above, including misspelled or unknown ones, opens WifiTv.
            default:
                intent = new Intent(activity, WifiTv.class);
                break;
        }
        // The opened activity receives the title under the key "title", so it sees the exact
        // string that selected it.
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }
}
