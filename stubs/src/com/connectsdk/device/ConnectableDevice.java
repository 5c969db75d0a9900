// Stand-in for Connect SDK (no registry serves it): a TV found by DiscoveryManager. The stand-in TVs need no
// pairing; connect() makes the device ready.
package com.connectsdk.device;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.JsonTvService;

import java.util.ArrayList;
import java.util.List;

public class ConnectableDevice {
    private final String friendlyName;
    private final JsonTvService service;
    private final List<ConnectableDeviceListener> listeners = new ArrayList<>();
    private boolean connected;

    public ConnectableDevice(String friendlyName, JsonTvService service) {
        this.friendlyName = friendlyName;
        this.service = service;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public String toString() {
        return friendlyName;
    }

    public boolean hasCapability(String capability) {
        return service.getCapabilities().contains(capability);
    }

    public boolean hasAnyCapability(String... capabilities) {
        for (String capability : capabilities) {
            if (hasCapability(capability)) return true;
        }
        return false;
    }

    public <T> T getCapability(Class<T> type) {
        return type.isInstance(service) ? type.cast(service) : null;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Both pairing calls are ignored here, unlike Connect SDK, which passes them on to the
     * device's services.
     */
    public void setPairingType(DeviceService.PairingType pairingType) {
    }

    public void sendPairingKey(String pairingKey) {
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        connected = true;
        for (final ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
            DeviceService.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDeviceReady(ConnectableDevice.this);
                }
            });
        }
    }

    public void disconnect() {
        connected = false;
        for (final ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
            DeviceService.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDeviceDisconnected(ConnectableDevice.this);
                }
            });
        }
    }
}
