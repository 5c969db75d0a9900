/*
 * Abstract contract for a discovery mechanism: start begins delivering events to a Listener, stop
 * ends them, and prepare is an optional setup hook that does nothing unless overridden. The
 * package-private constructor keeps subclasses inside this package.
 */
package com.dralanex.android.discovery;

import android.os.Handler;

/*
 * Defines an abstract discovery source.
 */

public abstract class DiscoverySource {
    DiscoverySource() {
    }

    public abstract void start(Listener listener, Handler handler);
    public abstract void stop();

    public void prepare() {
        // No-op
    }

    /*
     * Interface for discovery source events.
     */
    public static abstract class Listener {
        public abstract void onStarted();

        public abstract void onStartFailed(int error);

        public abstract void onStopped();

        public abstract void onFound(DeviceInfo value);

        public abstract void onLost(DeviceInfo value);
    }
}
