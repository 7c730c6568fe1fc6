package com.zenveria.android.model.collections;

import com.zenveria.android.enums.NotSynchronizedStatus;
import com.zenveria.android.utils.Utils;

/**
 * Internal class to store objects representing collection items,
 * that were attempted to synchronize with server, but failed.
 *
 */
public class NotSynchronizedCollectionItem {

    /**
     * Failed sync entry that pairs a collection, by id and slug, with one item slug and its
     * failure status.
     */
    private final String itemSlug;
    private final int collectionId;
    private final String slug;
    private final NotSynchronizedStatus status;

    /**
     * Creates instance of not synchronized collection item.
     *
     * @param collectionId id of the collection, to which item should be added
     * @param collectionSlug slug of the collection, to which item should be added
     * @param itemSlug slug of the item, which should be added to collection
     * @param status status of not synchronized collection item
     *
     * @see NotSynchronizedStatus
     */
    public NotSynchronizedCollectionItem(int collectionId, String collectionSlug, String itemSlug, NotSynchronizedStatus status) {
        // Parameter order puts the collection slug before the item slug; swapping them at call
        // sites still compiles.
        this.collectionId = collectionId;
        this.slug = collectionSlug;
        this.itemSlug = itemSlug;
        this.status = status;
    }

    /**
     * Gets the id of the collection, which requires sync with server.
     *
     * @return id of the collection
     */
    public int getCollectionId() {
        return this.collectionId;
    }

    /**
     * Gets the slug of the collection, which requires sync with server.
     *
     * @return slug of the collection
     */
    public String getCollectionSlug() {
        return this.slug;
    }

    /**
     * Gets status with which collection item is not synchronized.
     *
     * @return status of collection item sync
     */
    public NotSynchronizedStatus getStatus() {
        return this.status;
    }

    /**
     * Gets the slug of the item, which requires sync with server.
     *
     * @return slug of the item
     */
    public String getItemSlug() {
        return this.itemSlug;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotSynchronizedCollectionItem)) return false;
        NotSynchronizedCollectionItem other = (NotSynchronizedCollectionItem) o;
        // Status is not compared, so entries that differ only in status are equal. itemSlug must
        // be non-null, while the collection slug may be null on either side.
        return this.collectionId == other.collectionId &&
                this.itemSlug.equals(other.itemSlug) &&
                Utils.isEqualsOrBothNull(other.slug, slug);
    }

    @Override
    public int hashCode() {
        // Omits collectionId and status, and every field it uses is also compared in equals, so
        // equal entries hash equally.
        int hash = 13;
        hash += slug == null ? 0 : slug.hashCode();
        hash += 3 * itemSlug.hashCode();
        return hash;
    }
}
