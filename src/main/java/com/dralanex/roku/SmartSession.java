package com.dralanex.roku;

import java.net.HttpURLConnection;

/**
 * The request to the Roku that is open now, if any (the apps list query). The remote closes it
 * when it goes away.
 */
public class SmartSession {
    /**
     * Holds one session only; a newer request overwrites it without closing the older one.
     */
    public static SmartSession activeConnection;

    private final HttpURLConnection connection;

    SmartSession(HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Clears the shared record even if a newer session has replaced this one.
     */
    public void close() {
        connection.disconnect();
        activeConnection = null;
    }
}
