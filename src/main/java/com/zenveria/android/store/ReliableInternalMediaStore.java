package com.zenveria.android.store;

import java.io.File;

/**
 * Stores media in private storage, each media item in an individual decryptable container.
 */
public class ReliableInternalMediaStore extends ReliableMediaStore {

    /**
     * Private app storage; otherwise identical to the external store.
     */
    @Override
    protected File getContentDirectory() {
        return app.getContentInternalDirectory();
    }
}
