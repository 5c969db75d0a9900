package com.dralanex.dralanex.wifiremote;

import com.gardera.universal.tv.remote.model.PhiBrand;

/**
 * One row of a brand or model list: the IR side's brand row, read through getBrandName.
 */
public class SmartBrand extends PhiBrand {

    /**
     * Sets the inherited brandName field. The brand list adapter needs a non-null, non-empty name.
     */
    public SmartBrand(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandName() {
        return brandName;
    }
}
