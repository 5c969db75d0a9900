package com.dralanex.sony.connection;

import android.content.Context;
import android.os.Handler;

import com.dralanex.android.discovery.DeviceInfo;

/**
 * The bt transport. The Android TV stack that the channel hands on to has tcp only, so a "bt"
 * device is refused there (IllegalStateException), as on a system too old for Bluetooth.
 */
public class BluetoothConnection extends TcpConnection {
    /**
     * Adds nothing to TcpConnection: the stack's client is made from the same info, and that info
     * decides the transport.
     */
    public BluetoothConnection(Context context, DeviceInfo info, ConnectionListener listener, Handler handler) {
        super(context, info, listener, handler);
    }
}
