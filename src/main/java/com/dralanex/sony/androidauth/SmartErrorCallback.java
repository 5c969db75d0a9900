package com.dralanex.sony.androidauth;

/**
 * Told about a packet that cannot be read.
 */
public interface SmartErrorCallback {
    /**
     * Called with a text that says why the packet could not be read.
     */
    void reportError(String message);
}
