/*
 * Holds the purchase, link, permission-flag and asset-state fields shared by consumable content
 * elements and moves them between three forms: an Android Parcel (the Parcel constructor and
 * writeToParcel), a database row read through a SQLCipher Cursor (parseFromDbCursor), and
 * ContentValues for writing a row (writeToContentValues). Each path covers its own set of fields
 * and calls superclass helpers for keywords, hierarchy and metadata. isChannel is answered false
 * here, and the remaining members are plain accessors.
 */
package com.zenveria.android.pieces;

import android.content.ContentValues;
import android.os.Parcel;
import android.text.TextUtils;

import com.zenveria.android.enums.AssetState;

import net.sqlcipher.Cursor;

/**
 * This class represents an abstract consumable content source element.
 */
public abstract class AbstractConsumableElement extends AbstractElement {

    /**
     * favoriteType and the three rating fields travel only through the Parcel path;
     * parseFromDbCursor and writeToContentValues neither read nor write them, so an element loaded
     * from the database keeps these defaults, with -1 for the rating numbers.
     */
    public static final String FAVORITE_TYPE_NONE = "None";
    public String favoriteType = FAVORITE_TYPE_NONE;
    public float averageRating = -1f;
    public int totalRatings = -1;
    public int userRating = -1;
    protected String url;
    @Deprecated
    public static final String DM_DOWNLOADABLE_PROTECTED = "DownloadableProtected";
    @Deprecated
    public static final String DM_DOWNLOADABLE_SHAREABLE = "DownloadableShareable";
    private String price;
    private String purchaseUrl;
    private String webSiteUrl;
    private String currency;
    private boolean canAccessAssetOffline;
    private boolean canShare;
    private boolean canBeUsedForAssembly;
    private boolean canDelete;
    private boolean canDownloadAsset;
    /**
     * Null for elements built with the id constructor until setAssetState is called; writeToParcel
     * and writeToContentValues both call ordinal() on it, so it must be set before either runs.
     */
    private AssetState assetState;


    /**
     * Reads fields in exactly the order writeToParcel writes them, after the superclass has read
     * its own; adding or moving a field on one side only shifts every later read. Booleans arrive
     * as ints, with any nonzero value meaning true.
     */
    protected AbstractConsumableElement(Parcel in) {
        super(in);
        url = in.readString();
        favoriteType = in.readString();
        averageRating = in.readFloat();
        totalRatings = in.readInt();
        userRating = in.readInt();
        price = in.readString();
        currency = in.readString();
        purchaseUrl = in.readString();
        webSiteUrl = in.readString();
        canShare = in.readInt() != 0;
        canAccessAssetOffline = in.readInt() != 0;
        // Keywords sit between canAccessAssetOffline and canBeUsedForAssembly in the stream,
        // matching the order in writeToParcel.
        setKeywords(in.readString());
        canBeUsedForAssembly = in.readInt() != 0;
        canDelete = in.readInt() != 0;
        canDownloadAsset = in.readInt() != 0;
        populateMetadataFromJson(in.readString());
        // The state travels as its enum ordinal, so reordering AssetState constants changes the
        // meaning of stored values, and an ordinal outside values() throws
        // ArrayIndexOutOfBoundsException.
        assetState = AssetState.values()[in.readInt()];
    }

    public AbstractConsumableElement(String id, String assetId, String assetTitle) {
        super(id, assetId, assetTitle);
    }

    /**
     * Fills an existing element from the cursor's current row, looking each column up by name. It
     * also assigns permission flags declared in the superclass, such as canCopy and
     * canEditMetadata. Integer columns become booleans, with nonzero meaning true.
     */
    protected static void parseFromDbCursor(AbstractConsumableElement el, Cursor c) {
        el.price = c.getString(c.getColumnIndex("price"));
        el.currency = c.getString(c.getColumnIndex("currency"));
        el.purchaseUrl = c.getString(c.getColumnIndex("purchaseUrl"));
        el.webSiteUrl = c.getString(c.getColumnIndex("webSiteUrl"));
        el.url = c.getString(c.getColumnIndex("url"));
        el.setKeywords(c.getString(c.getColumnIndex("keywords")));
        el.setHierarchy(c.getString(c.getColumnIndex("hierarchy")));
        el.canAccessAssetOffline = c.getInt(c.getColumnIndex("canAccessAssetOffline")) != 0;
        el.canShare = c.getInt(c.getColumnIndex("canShare")) != 0;
        el.canBeUsedForAssembly = c.getInt(c.getColumnIndex("canBeUsedForAssembly")) != 0;
        el.canDelete = c.getInt(c.getColumnIndex("canDelete")) != 0;
        el.canEditAssets = c.getInt(c.getColumnIndex("canEditAssets")) != 0;
        el.canDownloadAsset = c.getInt(c.getColumnIndex("canDownloadAsset")) != 0;
        el.canCopy = c.getInt(c.getColumnIndex("canCopy")) != 0;
        el.canEditAssets = c.getInt(c.getColumnIndex("canEditAssets")) != 0;
        el.canEditMetadata = c.getInt(c.getColumnIndex("canEditMetadata")) != 0;
        el.canEditThumbnail = c.getInt(c.getColumnIndex("canEditThumbnail")) != 0;
        el.canEditWatermarks = c.getInt(c.getColumnIndex("canEditWatermarks")) != 0;
        // Uses the same ordinal mapping as the parcel: a stored value of 2 selects
        // AssetState.values()[2].
        el.assetState = AssetState.values()[c.getInt(c.getColumnIndex("assetState"))];

        String metadataJson = c.getString(c.getColumnIndex("metadata"));
        // A null or empty metadata column is skipped, leaving whatever metadata the element
        // already holds.
        if(!TextUtils.isEmpty(metadataJson)){
            el.populateMetadataFromJson(metadataJson);
        }
    }

    /**
     * Copies the element into cv for an insert or update. The five string fields are put only when
     * non-null, so a null leaves that key absent from cv rather than writing SQL NULL. The flags,
     * keywords, hierarchy and state ordinal are put unconditionally. Metadata and the rating
     * fields are not written here.
     */
    public static void writeToContentValues(AbstractConsumableElement el, ContentValues cv) {
        if (el.price != null) {
            cv.put("price", el.price);
        }
        if (el.currency != null) {
            cv.put("currency", el.currency);
        }
        if (el.purchaseUrl != null) {
            cv.put("purchaseUrl", el.purchaseUrl);
        }
        if (el.webSiteUrl != null) {
            cv.put("webSiteUrl", el.webSiteUrl);
        }
        if (el.url != null){
            cv.put("url", el.url);
        }
        cv.put("canAccessAssetOffline", el.canAccessAssetOffline);
        cv.put("canShare", el.canShare);
        cv.put("canBeUsedForAssembly", el.canBeUsedForAssembly);
        cv.put("canDelete", el.canDelete);
        cv.put("canDownloadAsset", el.canDownloadAsset);
        cv.put("canCopy", el.canCopy);
        cv.put("canEditAssets", el.canEditAssets);
        cv.put("canEditMetadata", el.canEditMetadata);
        cv.put("canEditThumbnail", el.canEditThumbnail);
        cv.put("canEditWatermarks", el.canEditWatermarks);
        cv.put("keywords", el.getKeywords());
        cv.put("hierarchy", el.getHierarchy());
        cv.put("assetState", el.getAssetState().ordinal());
    }

    @Override
    public boolean isChannel(){
        return false;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPurchaseUrl() {
        return purchaseUrl;
    }

    public void setPurchaseUrl(String purchaseUrl) {
        this.purchaseUrl = purchaseUrl;
    }

    public String getWebSiteUrl() {
        return webSiteUrl;
    }

    public void setWebSiteUrl(String webSiteUrl) {
        this.webSiteUrl = webSiteUrl;
    }

    public boolean canBeUsedForAssembly() {
        return canBeUsedForAssembly;
    }

    public void setCanBeUsedForAssembly(boolean canBeUsedForAssembly) {
        this.canBeUsedForAssembly = canBeUsedForAssembly;
    }

    public boolean canDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public boolean canDownloadAsset() {
        return canDownloadAsset;
    }

    public void setCanDownloadAsset(boolean canDownloadAsset) {
        this.canDownloadAsset = canDownloadAsset;
    }

    @Override
    protected void writeToParcel(Parcel dest) {
        // The superclass writes first, mirroring super(in) in the Parcel constructor, which keeps
        // both sides of the stream aligned.
        super.writeToParcel(dest);
        dest.writeString(url);
        dest.writeString(favoriteType);
        dest.writeFloat(averageRating);
        dest.writeInt(totalRatings);
        dest.writeInt(userRating);
        dest.writeString(price);
        dest.writeString(currency);
        dest.writeString(purchaseUrl);
        dest.writeString(webSiteUrl);
        dest.writeInt(canShare ? 1 : 0);
        dest.writeInt(canAccessAssetOffline ? 1 : 0);
        dest.writeString(getKeywords());
        dest.writeInt(canBeUsedForAssembly ? 1 : 0);
        dest.writeInt(canDelete ? 1 : 0);
        dest.writeInt(canDownloadAsset ? 1 : 0);
        // Metadata is serialized to JSON text here and rebuilt by populateMetadataFromJson on
        // read.
        dest.writeString(getJsonForMetadata());
        dest.writeInt(assetState.ordinal());
    }

    /**
     * Returns the asset url; this implementation ignores the offline preference.
     */
    public String getBestUrl(boolean useOffline) {
        return url;
    }

    /**
     * Sets the URL of the element's asset.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the URL of the element's asset.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns whether the element's asset can be shared.
     */
    public boolean canShare() {
        return canShare;
    }

    /**
     * Returns whether the element's asset can be accessed offline.
     */
    public boolean canAccessAssetOffline() {
        return canAccessAssetOffline;
    }

    public void setCanAccessAssetOffline(boolean canAccessAssetOffline) {
        this.canAccessAssetOffline = canAccessAssetOffline;
    }

    public void setCanShare(boolean canShare) {
        this.canShare = canShare;
    }

    /**
     * Returns the current state of the element's asset.
     */
    public AssetState getAssetState() {
        return assetState;
    }

    /**
     * Should be invoked when the state of the element's asset changes
     * providing the new state.
     */
    public void setAssetState(AssetState assetState) {
        this.assetState = assetState;
    }

}
