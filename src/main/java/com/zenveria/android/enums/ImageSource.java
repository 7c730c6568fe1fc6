/*
 * Lists where an image can be loaded from for AsyncFetcher, with CACHE the only quick cache. Three
 * preset arrays give fixed source sequences.
 */
package com.zenveria.android.enums;

import com.zenveria.android.utils.AsyncFetcher;

public enum ImageSource implements AsyncFetcher.Source {
    CACHE(true),
    FILESYSTEM(false),
    NETWORK(false);

    /**
     * NF puts NETWORK before FILESYSTEM and omits CACHE; CF omits NETWORK.
     */
    public static ImageSource[] CFN = {CACHE, FILESYSTEM, NETWORK};
    public static ImageSource[] CF = {CACHE, FILESYSTEM};
    public static ImageSource[] NF = {NETWORK, FILESYSTEM};

    private final boolean isQuickCache;

    ImageSource(boolean isQuickCache) {
        this.isQuickCache = isQuickCache;
    }

    @Override
    public boolean isQuickCache() {
        return isQuickCache;
    }
}
