/*
 * Extends ImageKey's URL and size with a media entry, whose item id takes part in equality and
 * hashing.
 */
package com.zenveria.android.utils;

import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.MediaEntry;

public class MediaEntryImageKey extends ImageKey {

    private final MediaEntry mediaEntry;

	public MediaEntryImageKey(final MediaEntry mediaEntry, final String url, final int width, final int height) {
        super(url, width, height);
        this.mediaEntry = mediaEntry;
    }

    public MediaEntry getMediaEntry() {
        return mediaEntry;
    }

    public ItemId getItemId() {
        return mediaEntry.getItemId();
    }

    @Override
    public int hashCode() {
        // The item id is read from the entry on each call, and a null id adds 0, so the hash is
        // then 31 times the base hash.
        final int result = super.hashCode();
        final ItemId itemId = mediaEntry.getItemId();
        return 31 * result + (itemId == null ? 0 : itemId.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // An exact class match keeps a subclass from being equal to this key, even with the same
        // item id.
        if (getClass() != obj.getClass()) {
            return false;
        }

        return getItemId().equals(((MediaEntryImageKey) obj).getItemId());
    }
}
