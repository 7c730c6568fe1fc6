/*
 * Lists where fetched data can come from for AsyncFetcher; CACHE is the only one reporting itself
 * as a quick cache.
 */
package com.zenveria.android.enums;

import com.zenveria.android.utils.AsyncFetcher;

public enum DataSource implements AsyncFetcher.Source {
    CACHE(true),
    DATABASE(false),
    NETWORK(false);

    private final boolean isQuickCache;

    DataSource(boolean isQuickCache) {
        this.isQuickCache = isQuickCache;
    }

    @Override
    public boolean isQuickCache() {
        return isQuickCache;
    }
}
