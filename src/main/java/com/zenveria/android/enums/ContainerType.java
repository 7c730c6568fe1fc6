/*
 * Lists media container formats, each with a code and a file extension. Lookup matches the code
 * exactly and falls back to a default, NULL for parse.
 */
package com.zenveria.android.enums;

import android.text.TextUtils;

import com.zenveria.android.utils.HasStringId;

public enum ContainerType implements HasStringId {
    /**
     * NULL has a null code and extension, so toString, getStringId and getExtension all return
     * null for it.
     */
    NULL(null,  null),
    HLS("HLS", "m3u8"),
    MP4("MP4", "mp4"),
    MPD("MPD", "mpd"),
  @Deprecated FLV("FLV", "FLV"),
  @Deprecated RTMP("RTMP", "mp4")
  ;

    private final String code;
    private final String extension;

    ContainerType(final String code, final String extension) {
        this.code = code;
        this.extension = extension;
    }

    @Override
    public String toString() {
        return code;
    }

    @Override
    public String getStringId() {
        return code;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Never returns null: an unknown, empty or null code gives NULL.
     */
    public static ContainerType parse(final String code) {
        return valueOf(code, NULL);
    }

    public static ContainerType valueOf(final String code, ContainerType defaultValue) {
        // A null or empty code skips the loop. NULL itself can never match, because equals(null)
        // is false. Matching is case-sensitive, so "hls" gives the default.
        if (!TextUtils.isEmpty(code)) {
            for (ContainerType ct : ContainerType.values()) {
                if (code.equals(ct.code)) {
                    return ct;
                }
            }
        }

        return defaultValue;
    }
}
