package com.dralanex.android.remote;

/**
 * The connection that a session writes its packets to.
 */
public interface Smartic_DataStream {
    void open(boolean connect);

    /**
     * Hands the bytes to the implementation, which may queue them before sending.
     */
    void write(byte[] data);

    void close();

    boolean isOpen();
}
