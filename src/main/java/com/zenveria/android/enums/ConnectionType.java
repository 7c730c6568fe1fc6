/*
 * Lists connection kinds, each with a maximum bitrate. WIFI uses Integer.MAX_VALUE, so it exceeds
 * every other value, and NONE uses 0.
 */
package com.zenveria.android.enums;

public enum ConnectionType {
    NONE(0),
    WIFI(Integer.MAX_VALUE),
    MOBILE(150),
    MOBILE_3G(300),
    MOBILE_4G(600)
    ;

    private final int maxBitrate;

    ConnectionType(int maxBitrate) {
        this.maxBitrate = maxBitrate;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }
}
