// Stand-in for Connect SDK (no registry serves it): finds no TV on the network; it offers the TVs that the JSON
// file named by the system property "connectsdk.tvs" describes (a list of TVs; see README). No file, no TVs.
package com.connectsdk.discovery;

import android.content.Context;
import android.util.Log;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.JsonTvService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoveryManager {
    public static final String TVS_PROPERTY = "connectsdk.tvs";

    public enum PairingLevel {
        OFF, ON
    }

    private static DiscoveryManager instance;
    private final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();

    public static void init(Context context) {
        instance = new DiscoveryManager();
    }

    public static DiscoveryManager getInstance() {
        if (instance == null) throw new IllegalStateException("Call DiscoveryManager.init(Context) first");
        return instance;
    }

    /**
     * Ignored here; in Connect SDK this decides whether devices are paired.
     */
    public void setPairingLevel(PairingLevel pairingLevel) {
    }

    public void start() {
        String path = System.getProperty(TVS_PROPERTY);
        if (path == null || !new File(path).isFile() || !devices.isEmpty()) return;
        try {
            JSONArray tvs = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < tvs.length(); i++) {
                JSONObject tv = tvs.getJSONObject(i);
                String name = tv.optString("name");
                devices.put(name, new ConnectableDevice(name, new JsonTvService(tv)));
            }
        } catch (Exception e) {
            Log.e("DiscoveryManager", "Cannot read " + path, e);
        }
    }

    public Map<String, ConnectableDevice> getCompatibleDevices() {
        return devices;
    }
}
