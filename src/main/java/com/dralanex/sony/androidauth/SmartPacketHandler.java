/*
 * Extends SmartPacketReader with validatePacket: a null packet is reported through the error
 * callback and returns -1, and any other packet returns -3.
 */
package com.dralanex.sony.androidauth;

public class SmartPacketHandler extends SmartPacketReader{

    private SmartErrorCallback mCallback;

    public SmartPacketHandler(SmartErrorCallback callback) {
        this.mCallback = callback;
    }

    public int validatePacket(byte[] packet) {
        if (packet == null) {
            this.mCallback.reportError("packet was null");
            return -1;
        }

        return -3;
    }
}
