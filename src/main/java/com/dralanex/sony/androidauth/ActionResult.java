package com.dralanex.sony.androidauth;

import com.dralanex.android.androidauth.Smartic_Result;

/**
 * The outcome that the TV reports for a request (the Android TV stack's result).
 */
public class ActionResult extends Smartic_Result {
    public ActionResult(boolean success) {
        super(success);
    }

    /**
     * Success is the base result's active flag.
     */
    public boolean isSuccess() {
        return isActive();
    }
}
