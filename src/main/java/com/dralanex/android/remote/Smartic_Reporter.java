package com.dralanex.android.remote;

/**
 * A side channel of a session for commands.
 */
public interface Smartic_Reporter {
    /**
     * Takes one command string per call.
     */
    void report(String command);

    void close();
}
