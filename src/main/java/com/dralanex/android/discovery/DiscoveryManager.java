/*
 * Runs every discovery source against one shared listener and turns their raw found and lost
 * events into deduplicated callbacks. trackService keeps endpoints by URI authority and, for
 * endpoints with a bt attribute, primary and pending entries keyed by that value. startDiscovery
 * restarts any running scan before starting all sources. stopDiscovery stops them and clears every
 * map, so the next scan starts empty.
 */
package com.dralanex.android.discovery;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/*
 * Tracks DeviceInfos through multiple discovery sources.
 * Takes care of aggregating duplicates.
 */
public final class DiscoveryManager {
    private final Context context;
    /**
     * Maps a bt attribute value to the first endpoint seen with it; later, different endpoints
     * with the same value are chained behind it through setNext.
     */
    private final ArrayMap<String, DeviceInfo> primaryByBt = new ArrayMap<>();
    private final List<DiscoverySource> sources = new ArrayList<>();

    // Dynamic state.
    private final ArrayMap<String, ServiceEndpoint> byAuthority = new ArrayMap<>();
    private final ArrayMap<String, DeviceInfo> pendingByBt = new ArrayMap<>();
    private DiscoverySource.Listener listener;

    public DiscoveryManager(Context context) {
        this.context = context;
        sources.addAll(createSources(context));
    }

    // Returns 0 to ignore the device, 1 when it was added, 2 when it was
    // removed, and 3 when it replaces a different device.
    private int trackService(DeviceInfo device, boolean start) {
        if (device instanceof ServiceEndpoint) {
            ServiceEndpoint source = (ServiceEndpoint)device;

            // By Bluetooth address.
            CharSequence bt = source.getAttribute("bt");
            if (!TextUtils.isEmpty(bt)) {
                // A different device with an already known bt value is linked to the primary and
                // returns 0, whether it is being found or lost.
                if (primaryByBt.containsKey(bt) && !device.equals(primaryByBt.get(bt))) {
                    // Already exists through a different name.
                    // Add it as a secondary to the primary.
                    DeviceInfo primary = primaryByBt.get(bt);
                    primary.setNext(device);
                    return 0;
                }
                if (start) {
                    pendingByBt.put(bt.toString(), device);
                    primaryByBt.put(bt.toString(), device);
                } else {
                    // Reached on a lost event for the primary itself, or for any device whose bt
                    // value has no primary recorded.
                    pendingByBt.remove(bt);
                    primaryByBt.remove(bt);
                }
            }

            // By URI.
            String key = source.getUri().getAuthority();
            // byAuthority is keyed by host:port, so two endpoints on the same address and port but
            // with different names collide here and are reported as a replacement.
            ServiceEndpoint existing = byAuthority.get(key);
            if (existing != null) {
                boolean same = existing.equals(device);
                if (start && same) {
                    // Already exists with the same name.
                    return 0;
                }
                if (start && !same) {
                    // Already exists with a different name.
                    return 3;
                }
                // A lost event for an authority that maps to a different endpoint leaves the map
                // untouched but still returns 2.
                if (!start && same) {
                    // The tracked device was lost; forget it.
                    byAuthority.remove(key);
                }
            } else if (start) {
                byAuthority.put(key, source);
            }
        }

        // Send a positive result unless the source was removed.
        return start ? 1 : 2;
    }

    /**
     * Stores the new endpoint under its authority and returns the one it displaced; the cast holds
     * because it is only called after trackService returned 3, which needs a ServiceEndpoint.
     */
    private ServiceEndpoint swapByAuthority(DeviceInfo value) {
        ServiceEndpoint source = (ServiceEndpoint)value;
        return byAuthority.put(source.getUri().getAuthority(), source);
    }

    private static List<DiscoverySource> createSources(Context context) {
        List<DiscoverySource> result = new ArrayList<>();
        result.add(new NsdDiscoverySource(context, "_androidtvremote._tcp."));
        return result;
    }

    public void prepareAll() {
        for (DiscoverySource discoverySource: sources) {
            discoverySource.prepare();
        }
    }

    /**
     * Any earlier listener is stopped first, which also clears all tracking state.
     */
    public void startDiscovery(final ScanCallback callback, final Handler handler) {
        if (listener != null) {
            stopDiscovery();
        }

        listener = new DiscoverySource.Listener() {
            // Used only as a monitor, so that the start and stop counts across sources are updated
            // one at a time.
            private final CountDownLatch lock = new CountDownLatch(1);
            private int startedCount = 0;

            @Override
            public void onStarted() {
                synchronized (lock) {
                    // Only the first source to start triggers callback.onStarted; with two sources
                    // the count goes to 1 and then 2, and the second start is silent.
                    if (1 == ++startedCount) {
                        callback.onStarted();
                    }
                }
            }

            @Override
            public void onStartFailed(int error) {
                callback.onStartFailed(error);
            }

            @Override
            public void onFound(DeviceInfo value) {
                // A result of 1 is a new device and 3 means the authority already holds a
                // different endpoint; 0 and 2 are not reported from here.
                int result = trackService(value, true);
                if (result == 1) {
                    callback.onFound(value);
                } else if (result == 3) {
                    DeviceInfo oldValue = swapByAuthority(value);
                    callback.onReplaced(oldValue, value);
                }
            }

            @Override
            public void onStopped() {
                synchronized (lock) {
                    // Mirrors onStarted: with two started sources, the first stop drops the count
                    // to 1, and only the second, reaching 0, reports onStopped.
                    if (0 == --startedCount) {
                        callback.onStopped();
                    }
                }
            }

            @Override
            public void onLost(DeviceInfo value) {
                // Only a 2 result is forwarded; a device linked as a secondary returns 0 and is
                // not reported.
                if (trackService(value, false) == 2) {
                    callback.onLost(value);
                }
            }
        };

        // Start discovery sources.
        for (DiscoverySource discoverySource: sources) {
            discoverySource.start(listener, handler);
        }
    }

    public void stopDiscovery() {
        if (listener != null) {
            // Stop discovery sources.
            for (DiscoverySource source: sources) {
                source.stop();
            }
            listener = null;
        }

        // Clear all state.
        pendingByBt.clear();
        // Runs even when no scan was active, so each call leaves all three maps empty.
        primaryByBt.clear();
        byAuthority.clear();
    }

    /*
     * Callback interface for discovery events.
     */
    public static abstract class ScanCallback {
        public abstract void onStarted();

        public abstract void onStartFailed(int error);

        public abstract void onFound(DeviceInfo value);

        public abstract void onReplaced(DeviceInfo oldValue, DeviceInfo newValue);

        /**
         * Default no-op, so subclasses need not handle the stop event.
         */
        public void onStopped() {
        }

        public abstract void onLost(DeviceInfo value);
    }
}
