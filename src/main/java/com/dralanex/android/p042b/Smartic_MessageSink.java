package com.dralanex.android.p042b;

import android.os.Handler;

import com.dralanex.android.client.Smartic_ClientCallbacks;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Puts a data transfer that arrives in chunks back together, then hands it to the callback on the
 * main handler.
 */
class Smartic_MessageSink {
    private final Handler mainHandler;
    private final Smartic_ClientCallbacks.Callback callback;
    private final Map<String, ByteArrayOutputStream> transfers = new HashMap<>();

    Smartic_MessageSink(Handler mainHandler, Smartic_ClientCallbacks.Callback callback) {
        this.mainHandler = mainHandler;
        this.callback = callback;
    }

    void handleDataStarted(String name, int size) {
        transfers.put(name, new ByteArrayOutputStream(Math.max(size, 0)));
    }

    void handleDataChunk(String name, int index, int length, byte[] data) {
        ByteArrayOutputStream transfer = transfers.get(name);
        if (transfer != null) {
            transfer.write(data, 0, length);
        }
    }

    void handleDataInfo(String name, final String request, int status, int length, final Map<String, String> headers) {
        ByteArrayOutputStream transfer = transfers.remove(name);
        final byte[] body = transfer == null ? new byte[0] : transfer.toByteArray();
        mainHandler.post(new Runnable() {
            public void run() {
                callback.onResponse(request, headers, body);
            }
        });
    }
}
