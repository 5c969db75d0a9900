package com.dralanex.android.androidauth;

/**
 * The outcome that the TV reports for a request.
 */
public class Smartic_Result {
    private final boolean active;

    public Smartic_Result(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
