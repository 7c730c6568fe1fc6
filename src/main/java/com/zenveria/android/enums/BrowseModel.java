/*
 * Holds a list or grid display mode, with the lowercase name as its string id and the ordinal as
 * its integer id. Parsing accepts either name in any case, and an index maps back through
 * ordinals.
 */
package com.zenveria.android.enums;

import com.zenveria.android.utils.HasIntegerId;
import com.zenveria.android.utils.HasStringId;

import java.util.Locale;

public enum BrowseModel implements HasIntegerId, HasStringId {
    LIST,
    GRID;

    private final String sid;

    BrowseModel() {
        sid = this.name().toLowerCase(Locale.US);
    }

    public static BrowseModel parse(final String code, final BrowseModel defaultValue) {
        if ("list".equalsIgnoreCase(code)) {
            return LIST;
        } else if ("grid".equalsIgnoreCase(code)) {
            return GRID;
        }

        return defaultValue;
    }

    /**
     * Text lookup here is the same case-insensitive parse, so "GRID" and "grid" both give GRID.
     */
    public static BrowseModel valueOf(final String code, final BrowseModel defaultValue) {
        return parse(code, defaultValue);
    }

    /**
     * 0 gives LIST, 1 gives GRID; negatives and 2 or more give the default.
     */
    public static BrowseModel valueOf(int index, BrowseModel defaultValue) {

        if (index < 0) {
            return defaultValue;
        }

        BrowseModel[] values = BrowseModel.values();

        return index < values.length ? values[index] : defaultValue;
    }

    @Override
    public int getIntegerId() {
        // The id is the ordinal, so reordering the constants changes what stored integers mean.
        return ordinal();
    }

    @Override
    public String getStringId() {
        return sid;
    }
}
