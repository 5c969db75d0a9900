package com.dralanex.dralanex.wifiremote.gallery;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves one file of the phone, at its absolute path, on port 8088, so that the TV can fetch it.
 */
public class MediaServer extends NanoHTTPD {

    private final String mimeType;
    private final String filePath;

    public MediaServer(String mimeType, String filePath) {
        // The port is fixed, so a second server started while one is running fails and only logs.
        super(8088);
        this.mimeType = mimeType;
        this.filePath = filePath;
    }

    @Override
    public void start() {
        try {
            super.start();
        } catch (IOException e) {
            // The failure is only logged. The caller cannot tell that nothing is being served.
            Log.e("Httpd", "Cannot serve on port 8088", e);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = new File(filePath);
        // Only the exact path passed in is served. Any other path, or a file that has since gone,
        // gets 404.
        if (!filePath.equals(session.getUri()) || !file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        try {
            // Passing the length makes the response fixed-length, so the TV knows the file size.
            return newFixedLengthResponse(Response.Status.OK, mimeType, new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }
}
