/*
 * Store kinds whose integer id is the ordinal, so reordering or inserting constants changes every
 * stored id; valueOf(int) returns null for any id outside 0 to 2.
 */
package com.zenveria.android.enums;

import com.zenveria.android.utils.HasIntegerId;

public enum MediaStoreType implements HasIntegerId {
    LEGACY_STORE, SECURE_STORE, PLAIN_STORE; //Order is important!

    @Override
    public int getIntegerId() {
        return this.ordinal();
    }

    public static MediaStoreType valueOf(int id) {
        MediaStoreType[] values = MediaStoreType.values();
        return id >= 0 && id < values.length ? values[id] : null;
    }
}
