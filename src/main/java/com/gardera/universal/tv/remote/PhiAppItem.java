package com.gardera.universal.tv.remote;

/**
 * One app of the "other apps" grid, read from the database service's apps node.
 */
public class PhiAppItem {
    /**
     * Public mutable fields with no constructor; any field left unset stays null.
     */
    public String icon;
    public String name;
    public String url;
}
