package com.dralanex.dralanex.wifiremote;

public abstract interface SmartDeleteListener
{
    /**
     * Receives section position then child position of the row whose delete was tapped.
     */
    public abstract void onDeleteClicked(int deviceCategoryPosition, int deviceSubCategoryPosition);
}
