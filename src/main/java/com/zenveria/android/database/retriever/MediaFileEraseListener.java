/*
 * Callback interface whose beforeErase method receives a MediaEntry.
 */
package com.zenveria.android.database.retriever;

import com.zenveria.android.pieces.MediaEntry;

public interface MediaFileEraseListener {
    void beforeErase(MediaEntry entry);
}
