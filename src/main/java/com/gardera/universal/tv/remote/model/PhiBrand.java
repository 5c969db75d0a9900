package com.gardera.universal.tv.remote.model;

/**
 * Brand row of the IR database.
 */
public class PhiBrand {
    /**
     * An int here, while PhiTvRemote keeps brand_id as a String.
     */
    public int id;
    public String brandName;
}
