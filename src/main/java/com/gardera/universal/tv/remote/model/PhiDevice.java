/*
 * Device record: id, name, and a drawable id, 0 when unset.
 */
package com.gardera.universal.tv.remote.model;

public class PhiDevice {
    public int id;
    public String deviceName;

    public int imageId;


}
