/*
 * Represents one media collection, with name, numeric id, optional slug, item count, dates, share
 * count and sharing flags, and writes collections and their items as JSON to a caller-supplied
 * JsonWriter. Item JSON comes from asking UserCollectionsProvider for the collection's item ids
 * and the injected BaseMediaManager for each item, so toItemsJsonObject injects the manager when
 * the field is null. The static toCollectionsJsonObject writes user and shared-in collections as
 * one array. Equality uses name, id and item count, while ordering uses only the name.
 */
package com.zenveria.android.model.collections;

import android.text.TextUtils;

import com.google.gson.stream.JsonWriter;
import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.enums.Scheme;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.network.collections.provider.SharedInCollectionsProvider;
import com.zenveria.android.network.collections.provider.UserCollectionsProvider;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;

public class MediaCollection implements Serializable, Comparable<MediaCollection> {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so it is null after Java deserialization and after the slug constructor, which
     * skips injection; toItemsJsonObject injects again in that case.
     */
    @Inject transient BaseMediaManager mediaManager;
    private String name;
    private final long id;
    private int itemsCount;

    private String slug;
    private long modifiedDate;
    private long createdDate;
    private int shareCount;

    private boolean canShareWithInApp;
    private boolean canShareWithEmail;

    public MediaCollection(final String name, final long id, final int itemsCount) {
        Zenveria.getComponent().inject(this);

        this.name = name;
        this.id = id;
        this.itemsCount = itemsCount;
    }

    public MediaCollection(final String name, final String slug, final long id) {
        this.name = name;
        this.slug = slug;
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }
    
    public long getId() {
        return this.id;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(final int count) {
        itemsCount = count;
    }

    public boolean isCanShareWithInApp() {
        return canShareWithInApp;
    }

    public void setCanShareWithInApp(final boolean canShareWithInApp) {
        this.canShareWithInApp = canShareWithInApp;
    }

    public boolean isCanShareWithEmail() {
        return canShareWithEmail;
    }

    public void setCanShareWithEmail(final boolean canShareWithEmail) {
        this.canShareWithEmail = canShareWithEmail;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(final String slug) {
        this.slug = slug;
    }

    /**
     * Copies server-side info over the local fields; the final id is kept.
     */
    public void updateInfo(final CollectionInfo collectionInfo) {
        this.slug = collectionInfo.getSlug();
        this.name = collectionInfo.getName();
        this.itemsCount = collectionInfo.getItemCount();
        this.shareCount = collectionInfo.getShareCount();
        this.modifiedDate = collectionInfo.getModifiedDate();
        this.createdDate = collectionInfo.getCreatedDate();
        this.canShareWithInApp = collectionInfo.isCanShareWithInApp();
        this.canShareWithEmail = collectionInfo.isCanShareWithEmail();
    }

    public long getModifiedDate() {
        return this.modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public long getCreatedDate() {
        return this.createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public int getShareCount() {
        return this.shareCount;
    }

    public void setShareCount(final int shareCount) {
        this.shareCount = shareCount;
    }

    public void toJsonObject(final JsonWriter jsonWriter) throws IOException {
        // The indent is set on the shared writer, so it also applies to whatever the caller writes
        // with it afterwards.
        jsonWriter.setIndent("  ");
        jsonWriter.beginObject();
        writeToJson(jsonWriter);
        jsonWriter.endObject();
    }

    protected void writeToJson(final JsonWriter jsonWriter) throws IOException {
        // The id property is the slug when non-empty, else the numeric id as text; for example a
        // null slug with id 42 writes "42". Dates are converted from timestamps with
        // Utils.timestampToGmtUtc.
        jsonWriter.name("id").value(TextUtils.isEmpty(slug) ? String.valueOf(id) : slug)
            .name("name").value(name)
            .name("created").value(Utils.timestampToGmtUtc(createdDate))
            .name("modified").value(Utils.timestampToGmtUtc(modifiedDate));
    }

    public void toItemsJsonObject(final JsonWriter jsonWriter, final Scheme scheme, final String hostname) throws IOException, JSONException {
        if (mediaManager == null) {
            Zenveria.getComponent().inject(this);
        }
        jsonWriter.beginArray();
        // Items whose lookup throws ItemNotFoundException are left out, so the array can be
        // shorter than getItemsCount.
        for (ItemId itemId : UserCollectionsProvider.getInstance().getCollectionItems(this)) {
            try {
                mediaManager.getMediaItem(itemId).toJsonObject(jsonWriter, scheme, hostname);
            } catch (ItemNotFoundException ex) {
                // missing items are skipped
            }
        }
        jsonWriter.endArray();
    }

    public static void toCollectionsJsonObject(final JsonWriter jsonWriter) throws IOException {
        // Shared-in collections are appended to the list returned by the user provider, so user
        // collections come first in the output.
        final List<MediaCollection> allCollections = UserCollectionsProvider.getInstance().getCollections();
        for (MediaCollection mediaCollection : SharedInCollectionsProvider.getInstance().getCollections()) {
            allCollections.add(mediaCollection);
        }

        jsonWriter.beginArray();
        for (MediaCollection mediaCollection : allCollections) {
            mediaCollection.toJsonObject(jsonWriter);
        }
        jsonWriter.endArray();
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof MediaCollection)) return false;
        MediaCollection collection = (MediaCollection) o;
        // Slug and dates are not compared, so two instances differing only in slug are equal.
        return  Utils.equal(this.name, collection.name) &&
                this.id == collection.id &&
                this.itemsCount == collection.itemsCount;
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash += 37 * (this.name == null ? 0 : this.name.hashCode());
        // The sum is computed as long and cut to int; for example a null name, id 2 and 1 item
        // give 17 + 106 + 91 = 214.
        hash = (int) (hash + 53 * this.id);
        hash += 91 * this.itemsCount;
        return hash;
    }

    @Override
    public int compareTo(final MediaCollection another) {
        // Names differing only in case compare as 0 even when equals would return false.
        return name.compareToIgnoreCase(another.name);
    }
}
