/*
 * Maps item kinds to integer ids through HasIntegerId and back again; findById indexes values() by
 * the id, so each code must stay equal to its constant's position.
 */
package com.zenveria.android.enums;

import com.zenveria.android.utils.HasIntegerId;

public enum ItemType implements HasIntegerId {
    CHANNEL(0),
    @Deprecated
    SHOW(1),
    EPISODE(2),
    DOCUMENT(3);

    private final int code;

    ItemType(int code) {
        this.code = code;
    }

    @Override
    public int getIntegerId() {
        return code;
    }

    /**
     * Out-of-range ids fall back to the default rather than failing: findById(2, d) gives EPISODE,
     * while -1 or 4 gives d.
     */
    public static ItemType findById(int value, ItemType defaultValue) {
        if (value < 0) {
            return defaultValue;
        }
        final ItemType[] values = ItemType.values();
        if (value < values.length) {
            return values[value];
        }
        return defaultValue;
    }
}
