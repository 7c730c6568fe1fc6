package com.zenveria.android.store;

import java.io.File;

/**
 * Stores media in external storage, each media item in an individual decryptable container.
 */
public class ReliableExternalMediaStore extends ReliableMediaStore {
    /**
     * Same encrypted layout as the internal store, but rooted in the external content directory.
     */
    @Override
    protected File getContentDirectory() {
        return app.getContentExternalDirectory();
    }
}
