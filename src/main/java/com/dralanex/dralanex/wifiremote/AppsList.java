/*
 * Shows the apps that the current TV's launcher reports, marks the one running now, and starts an
 * app when its row is tapped. The launcher and device come from WifiTv. onCreate builds the list
 * and the adapter. Each onResume starts a running-app subscription and an app-list request, but
 * only for the capabilities the device reports. The callbacks fill or mark the adapter. onPause
 * and onDestroy drop the subscription and empty the adapter, so each resume rebuilds the list from
 * a fresh request.
 */
package com.dralanex.dralanex.wifiremote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;
import com.dralanex.R;
import com.dralanex.dralanex.wifiremote.gallery.SmartAppAdapter;

import java.util.List;

public class AppsList extends Activity {

    public SmartAppAdapter appAdapter;
    public ListView appListView;
    /**
     * Set only when a launch succeeds, and closed before the next launch, so at most one session
     * opened from this screen is kept.
     */
    LaunchSession launchSession;
    /**
     * Assigned only when the device reports RunningApp_Subscribe. It stays null otherwise, which
     * is why both teardown methods check it first.
     */
    ServiceSubscription<Launcher.AppInfoListener> appSubscription;


    public void setLaunchSession(LaunchSession launchSession) {
        this.launchSession = launchSession;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartactivity_apps_list);

        appListView = findViewById(R.id.appListView);
        appAdapter = new SmartAppAdapter(this, R.layout.smartapp_item);
        appListView.setAdapter(appAdapter);
        appListView.setOnItemClickListener(new AppItemClickListener(this));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (appSubscription != null)
            appSubscription.unsubscribe();

        appAdapter.clear();
    }


    @Override
    public void onPause() {
        super.onPause();

        if (appSubscription != null)
            appSubscription.unsubscribe();

        appAdapter.clear();
    }

    class RunningAppListener implements Launcher.AppInfoListener {
        final AppsList appsList;

        RunningAppListener(AppsList appsList) {
            this.appsList = appsList;
        }

        @Override
        public void onSuccess(AppInfo appInfo) {
            // The adapter is told to redraw so the running-app mark moves. The list then scrolls
            // to that app's row.
            appsList.appAdapter.setRunningAppId(appInfo.getId());
            appsList.appAdapter.notifyDataSetChanged();
            appsList.appListView.setSelection(appsList.appAdapter.getPosition(appInfo));
        }

        @Override
        public void onError(ServiceCommandError error) {
        }
    }

    class AppListLoader implements Launcher.AppListListener {
        final AppsList appsList;

        AppListLoader(AppsList appsList) {
            this.appsList = appsList;
        }

        @Override
        public void onSuccess(List<AppInfo> appList) {
            // Clearing first means a repeated load replaces the rows instead of appending to them.
            this.appsList.appAdapter.clear();

            for (int i = 0; i < appList.size(); i++) {
                this.appsList.appAdapter.add(appList.get(i));
            }

            // Called once, after every item has been added.
            this.appsList.appAdapter.updateList();
        }

        @Override
        public void onError(ServiceCommandError error) {
        }
    }

    class AppItemClickListener implements AdapterView.OnItemClickListener {
        final AppsList appsList;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

            // The earlier session is closed with no listener, so its outcome is not reported.
            if (this.appsList.launchSession != null) {
                this.appsList.launchSession.close(null);
            }

            // The cast holds because AppListLoader fills the adapter only with AppInfo objects.
            // The new session reaches the activity through AppLaunchCallback.
            WifiTv.getLauncher().launchAppWithInfo((AppInfo) parent.getItemAtPosition(pos), null, new AppLaunchCallback(this));

        }

        class AppLaunchCallback implements Launcher.AppLaunchListener {
            final AppItemClickListener clickListener;

            AppLaunchCallback(AppItemClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onSuccess(LaunchSession session) {
                this.clickListener.appsList.setLaunchSession(session);
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        }

        AppItemClickListener(AppsList appsList) {
            this.appsList = appsList;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each request is made only if the device reports that capability. A device without them
        // leaves the list empty and the subscription null.
        if (WifiTv.getDevice().hasCapability(Launcher.RunningApp_Subscribe))
            appSubscription = WifiTv.getLauncher().subscribeRunningApp(new RunningAppListener(this));


        if (WifiTv.getDevice().hasCapability(Launcher.Application_List))
            WifiTv.getLauncher().getAppList(new AppListLoader(this));
    }
}
