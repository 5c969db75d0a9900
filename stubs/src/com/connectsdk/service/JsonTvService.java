// Stand-in for Connect SDK (no registry serves it): a TV described by JSON (name, apps, runningApp, channels,
// currentChannel). It keeps the app that runs and the channel that is on, tells subscribers when they change, and
// plays media by fetching its URL over HTTP (from this machine only): success only when the URL is served.
package com.connectsdk.service;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.ChannelInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.PlaylistControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class JsonTvService extends DeviceService implements Launcher, TVControl, MediaPlayer, MediaControl, PlaylistControl {
    private final List<AppInfo> apps = new ArrayList<>();
    private final List<ChannelInfo> channels = new ArrayList<>();
    private final List<ResponseListener<AppInfo>> appListeners = new ArrayList<>();
    private final List<ResponseListener<ChannelInfo>> channelListeners = new ArrayList<>();
    private AppInfo runningApp;
    private ChannelInfo currentChannel;

    public JsonTvService(JSONObject tv) {
        JSONArray appArray = tv.optJSONArray("apps");
        for (int i = 0; appArray != null && i < appArray.length(); i++) {
            JSONObject app = appArray.optJSONObject(i);
            apps.add(new AppInfo(app.optString("id"), app.optString("name")));
        }
        JSONArray channelArray = tv.optJSONArray("channels");
        for (int i = 0; channelArray != null && i < channelArray.length(); i++) {
            JSONObject channel = channelArray.optJSONObject(i);
            channels.add(new ChannelInfo(channel.optString("number"), channel.optString("name")));
        }
        runningApp = find(apps, new AppInfo(tv.optString("runningApp"), null));
        currentChannel = find(channels, new ChannelInfo(tv.optString("currentChannel"), null));
    }

    public List<String> getCapabilities() {
        List<String> capabilities = new ArrayList<>();
        if (!apps.isEmpty()) {
            capabilities.add(Application_List);
            capabilities.add(RunningApp_Subscribe);
        }
        if (!channels.isEmpty()) {
            capabilities.add(Channel_List);
            capabilities.add(Channel_Subscribe);
        }
        capabilities.add(Display_Image);
        capabilities.add(Play_Media);
        capabilities.add(MediaControl.Capabilities[0]);
        return capabilities;
    }

    private static <T> T find(List<T> items, T item) {
        int index = items.indexOf(item);
        return index < 0 ? null : items.get(index);
    }

    private static <T> void answer(final ResponseListener<T> listener, final T value, final String error) {
        if (listener == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                if (error == null) listener.onSuccess(value);
                else listener.onError(new ServiceCommandError(error));
            }
        });
    }

    private static <T> ServiceSubscription<ResponseListener<T>> subscribe(final List<ResponseListener<T>> listeners,
                                                                          ResponseListener<T> listener, T current) {
        listeners.add(listener);
        if (current != null) answer(listener, current, null);
        return new ServiceSubscription<ResponseListener<T>>() {
            @Override
            public void unsubscribe() {
                listeners.remove(listener);
            }
        };
    }

    @Override
    public void getAppList(AppListListener listener) {
        answer(listener, new ArrayList<>(apps), null);
    }

    @Override
    public void launchAppWithInfo(AppInfo appInfo, Object params, AppLaunchListener listener) {
        AppInfo app = find(apps, appInfo);
        if (app == null) {
            answer(listener, null, "No such app: " + appInfo.getId());
            return;
        }
        runningApp = app;
        answer(listener, new LaunchSession(this, app.getId()), null);
        for (ResponseListener<AppInfo> appListener : new ArrayList<>(appListeners)) answer(appListener, app, null);
    }

    public void closeApp(String appId, ResponseListener<Object> listener) {
        if (runningApp != null && runningApp.getId().equals(appId)) runningApp = null;
        answer(listener, null, null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public ServiceSubscription<AppInfoListener> subscribeRunningApp(AppInfoListener listener) {
        return (ServiceSubscription) subscribe(appListeners, listener, runningApp);
    }

    @Override
    public void getChannelList(ChannelListListener listener) {
        answer(listener, new ArrayList<>(channels), null);
    }

    @Override
    public void setChannel(ChannelInfo channel, ResponseListener<Object> listener) {
        ChannelInfo found = find(channels, channel);
        if (found == null) {
            answer(listener, null, "No such channel");
            return;
        }
        currentChannel = found;
        answer(listener, null, null);
        for (ResponseListener<ChannelInfo> channelListener : new ArrayList<>(channelListeners)) answer(channelListener, found, null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public ServiceSubscription<ChannelListener> subscribeCurrentChannel(ChannelListener listener) {
        return (ServiceSubscription) subscribe(channelListeners, listener, currentChannel);
    }

    @Override
    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
        fetch(mediaInfo, listener, false);
    }

    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
        fetch(mediaInfo, listener, true);
    }

    /** Fetches the whole file, as a TV would before it shows it; only a 200 answer counts as played. */
    private void fetch(final MediaInfo mediaInfo, final LaunchListener listener, final boolean media) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    URL url = new URL(mediaInfo.getUrl());
                    if (!InetAddress.getByName(url.getHost()).isLoopbackAddress()) {
                        throw new java.io.IOException("The stand-in TV fetches from this machine only: " + url);
                    }
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        error = "HTTP " + connection.getResponseCode() + " for " + url;
                    } else {
                        try (InputStream in = connection.getInputStream()) {
                            byte[] buffer = new byte[8192];
                            while (in.read(buffer) != -1) {
                            }
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    error = e.toString();
                }
                answer(listener, new MediaLaunchObject(new LaunchSession(JsonTvService.this, null),
                        media ? JsonTvService.this : null, media ? JsonTvService.this : null), error);
            }
        }).start();
    }
}
