// Stand-in for Connect SDK (no registry serves it): what a launch on the TV started; close() ends it.
package com.connectsdk.service.sessions;

import com.connectsdk.service.JsonTvService;
import com.connectsdk.service.capability.listeners.ResponseListener;

public class LaunchSession {
    private final JsonTvService service;
    private final String appId;

    public LaunchSession(JsonTvService service, String appId) {
        this.service = service;
        this.appId = appId;
    }

    public void close(ResponseListener<Object> listener) {
        service.closeApp(appId, listener);
    }
}
