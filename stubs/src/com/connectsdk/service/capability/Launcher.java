// Stand-in for Connect SDK (no registry serves it): lists, launches and follows the TV's apps.
package com.connectsdk.service.capability;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.List;

public interface Launcher {
    String Application_List = "Launcher.App.List";
    String RunningApp_Subscribe = "Launcher.RunningApp.Subscribe";

    void getAppList(AppListListener listener);

    void launchAppWithInfo(AppInfo appInfo, Object params, AppLaunchListener listener);

    ServiceSubscription<AppInfoListener> subscribeRunningApp(AppInfoListener listener);

    interface AppInfoListener extends ResponseListener<AppInfo> {
    }

    interface AppListListener extends ResponseListener<List<AppInfo>> {
    }

    interface AppLaunchListener extends ResponseListener<LaunchSession> {
    }
}
