package com.dralanex.android.remote;

import android.os.Handler;

import com.dralanex.android.client.Smartic_ClientCallbacks;

import java.util.Map;

/**
 * Where the event listener's data-transfer events go. The TV's packets (see Smartic_PacketParser)
 * carry no data transfers, so there is nothing to put together or hand on.
 */
class Smartic_MessageSink {

    /**
     * Neither argument is kept. Every handler below ignores its input, so nulls and empty data
     * pass without effect.
     */
    Smartic_MessageSink(Handler mainHandler, Smartic_ClientCallbacks.Callback callback) {
    }

    void handleDataStarted(String name, int size) {
    }

    void handleDataChunk(String name, int index, int length, byte[] data) {
    }

    void handleDataInfo(String name, String request, int status, int length, Map<String, String> headers) {
    }
}
