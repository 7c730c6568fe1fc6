/*
 * Models a document-style media item that is filled from a database cursor, from XML attributes,
 * or from a Parcel, and answers access and type questions about it. Both constructors inject the
 * database manager, media manager and app through the shared component, so those dependencies
 * exist before any lookup runs. The two static parse helpers write straight into the item's
 * fields. The cursor path reads stored column values. The XML path normalizes server attributes
 * and falls back to defaults when they are missing. Reading and writing the Parcel must keep the
 * same field order, and the item type is derived lazily from docType and cached.
 */
package com.zenveria.android.pieces;

import android.os.Parcel;
import android.text.TextUtils;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.enums.AssetState;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.model.WatermarkInfo;
import com.zenveria.android.utils.Parsers;
import com.zenveria.android.utils.Utils;

import java.util.ArrayList;

import javax.annotation.Nullable;
import javax.inject.Inject;

import net.sqlcipher.Cursor;

import org.apache.commons.io.FilenameUtils;
import org.xmlpull.v1.XmlPullParser;

public abstract class AbstractDocumentEpisode extends MediaItem {

    /**
     * Fallback MIME type, used when the cursor column is null or the XML has neither a mimeType
     * nor a filename extension that resolves to a type.
     */
    private static final String DEFAULT_MIMETYPE = "application/octet-stream";

    /**
     * The injected fields are transient and are not restored from the Parcel; each constructor
     * sets them through the component instead.
     */
    @Inject
    transient IDatabaseManager databaseManager;
    @Inject
    transient BaseMediaManager mediaManager;
    @Inject
    transient IZenveria app;

    /**
     * Cache for getItemType; because it is transient, an item rebuilt from a Parcel recomputes it
     * on first use.
     */
    private transient MediaItemType itemType;
    /**
     * Defaults to true, but both parse paths overwrite it: the cursor path sets it when role
     * equals 1, and the XML path when role is exactly "primary".
     */
    public boolean roleIsPrimary = true;
    protected DocumentType docType = DocumentType.EXTERNAL;
    protected String mimeType = "";
    /**
     * Filled by the cursor path via DocumentFormatCreator or by addFormat; it is not written to
     * the Parcel, so an unparcelled item starts with an empty list.
     */
    protected ArrayList<DocumentFormat> formats = new ArrayList<DocumentFormat>();
    private int sortOrder;
    private long published;
    public String ppvModel;
    public boolean isPurchased;
    private WatermarkInfo watermark;

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the superclass has
     * consumed its own part; any change to one method must be mirrored in the other.
     */
    protected AbstractDocumentEpisode(Parcel in) {
        super(in);
        Zenveria.getComponent().inject(this);
        sortOrder = in.readInt();
        published = in.readLong();
        ppvModel = in.readString();
        isPurchased = in.readByte() == 1;
        roleIsPrimary = in.readByte() == 1;
        docType = DocumentType.valueOf(in.readInt());
        mimeType = in.readString();
        setStatusLabel(in.readString());
        // Uses the runtime subclass's class loader to rebuild the watermark Parcelable; a null
        // watermark round-trips as null.
        watermark = in.readParcelable(getClass().getClassLoader());
    }

    public AbstractDocumentEpisode(String user, String name, String slug) {
        super(user, name, slug);
        Zenveria.getComponent().inject(this);
    }

    @Override
    public boolean isDownloadable() {
        // All three conditions must hold; the offline-access flag is checked first and
        // short-circuits the item-type and premium checks.
        return canAccessAssetOffline() && getItemType().isDownloadable() && isAccessible();
    }

    public boolean isAccessible() {
        int premiumModel = getPremiumModel();
        // Not purchasable (3) and binding required (4) are not accessible
        return premiumModel != 3 && premiumModel != 4;
    }

    @Override
    public long getPublished() {
        return published;
    }

    public void setPublished(long value) {
        published = value;
    }

    @Override
    public MediaItemType getItemType() {
        // Computed only once; setDocType does not clear this cache, so docType must be set before
        // the first call for the type to reflect it.
        if (itemType == null) {
            itemType = determineItemType();
        }
        return itemType;
    }

    private MediaItemType determineItemType() {
        switch (docType) {
        case HTML:
            // HTML documents are split by a database lookup on the slug, either into a YouTube
            // item or a generic web item.
            if (databaseManager.isYouTube(slug)) return MediaItemType.YOUTUBE;
            else return MediaItemType.WWW;
        default:
            // Every other document type maps directly to its own item type.
            return docType.getItemType();
        }
    }

    public ArrayList<DocumentFormat> getFormats() {
        return formats;
    }

    @Override
    protected void writeToParcel(Parcel dest) {
        super.writeToParcel(dest);
        dest.writeInt(sortOrder);
        dest.writeLong(published);
        dest.writeString(ppvModel);
        dest.writeByte((byte)(isPurchased ? 1 : 0));
        dest.writeByte((byte)(roleIsPrimary ? 1 : 0));
        // Stored as the integer id that the Parcel constructor turns back into the enum with
        // DocumentType.valueOf(int).
        dest.writeInt(docType.getIntegerId());
        dest.writeString(mimeType);
        dest.writeString(getStatusLabel());
        dest.writeParcelable(watermark, 0);
    }

    /**
     * Premium model codes: 0 free, 1 purchased, 2 purchasable, 3 not purchasable, 4 binding required.
     */
    public static int getPremiumModel(String price, String ppvModel, boolean isPurchased) {
        // The case-insensitive "Free" check comes first, ahead of the price check: "FREE" with
        // price "2.99" still gives 0.
        if ("Free".equalsIgnoreCase(ppvModel)) {
            return 0;
        }
        // Unlike "Free", this match is case-sensitive, so "bindingrequired" falls through to the
        // price checks.
        if ("BindingRequired".equals(ppvModel)) {
            return 4;
        }
        // With a price, only the Show and Episode models are purchasable: price "4.99", "Episode",
        // not purchased gives 2, while any other model with a price falls through to 0.
        if (!TextUtils.isEmpty(price)) {
            if ("Show".equals(ppvModel) || "Episode".equals(ppvModel)) {
                return isPurchased ? 1 : 2;
            }
        } else if (!TextUtils.isEmpty(ppvModel)) {
            // No price but some model is set: "Show" not purchased gives 3, purchased gives 1.
            return isPurchased ? 1 : 3;
        }
        // Reached when both price and model are null or empty, or when a priced item has an
        // unrecognised model.
        return 0;
    }

    @Override
    public int getPremiumModel() {
        return getPremiumModel(url, ppvModel, isPurchased);
    }

    public void setDocType(DocumentType value) {
        // Maps null to EXTERNAL so docType is never null; the switch in determineItemType would
        // throw NullPointerException on a null enum.
        docType = value == null ? DocumentType.EXTERNAL : value;
    }

    public void setMimeType(String value) {
        mimeType = value;
    }

    protected static void parseFromDbCursor(AbstractDocumentEpisode item, Cursor cursor) {
        // The base class reads its shared columns first, and then this method adds the
        // document-specific ones.
        AbstractConsumableElement.parseFromDbCursor(item, cursor);
        item.setTitle(cursor.getString(cursor.getColumnIndex("name")));
        // A null title stays null on this path, whereas the XML path turns it into "".
        if (item.getTitle() != null) {
            item.setTitle(item.getTitle().trim());
        }
        item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        if (item.getDescription() == null) {
            item.setDescription("");
        }

        // Caps the description at 1000 characters; a 1500-character value keeps only its first
        // 1000.
        if (item.getDescription().length() > 1000) {
            item.setDescription(item.getDescription().substring(0, 1000));
        }

        item.setUser(cursor.getString(cursor.getColumnIndex("user")));
        item.setImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
        item.published = Utils.parseTimeString(cursor.getString(cursor.getColumnIndex("published")));

        item.roleIsPrimary = 1 == cursor.getInt(cursor.getColumnIndex("role"));
        item.favoriteType = cursor.getString(cursor.getColumnIndex("favoritetype"));
        if (item.favoriteType == null) {
            item.favoriteType = "None";
        }
        item.ppvModel = cursor.getString(cursor.getColumnIndex("ppvmodel"));
        // An empty model is stored as null, and isPurchased is read only when a model is present;
        // otherwise it keeps its current value, which is false on a fresh instance.
        if (TextUtils.isEmpty(item.ppvModel)) {
            item.ppvModel = null;
        } else {
            item.isPurchased = 1 == cursor.getInt(cursor.getColumnIndex("ispurchased"));
        }
        item.updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
        item.createdAt = cursor.getLong(cursor.getColumnIndex("createdAt"));
        item.modified = cursor.getLong(cursor.getColumnIndex("modifiedAt"));
        item.setLastViewed(cursor.getLong(cursor.getColumnIndex("lastViewed")));
        item.versionHash = cursor.getString(cursor.getColumnIndex("versionhash"));
        item.setStatusLabel(cursor.getString(cursor.getColumnIndex("statusLabel")));
        item.setDocType(DocumentType.parse(cursor.getString(cursor.getColumnIndex("doctype"))));
        int index = cursor.getColumnIndex("mimetype");
        item.setMimeType(cursor.isNull(index) ? DEFAULT_MIMETYPE : cursor.getString(index));
        index = cursor.getColumnIndex("sortorder");
        // A null sortorder leaves the field as it was, which is 0 on a fresh instance.
        if (!cursor.isNull(index)) {
            item.sortOrder = cursor.getInt(index);
        }
        item.watermark = WatermarkInfo.deserialize(cursor.getString(cursor.getColumnIndex("watermarkInfo")));

        item.setNewState(NewState.getByCode(cursor.getInt(cursor.getColumnIndex("isNew"))));

        // Formats are loaded separately by slug and replace whatever list the item held.
        item.formats = DocumentFormatCreator.getInstance().getDocumentFormats(item.slug);
        item.loadUrlInApps = cursor.getInt(cursor.getColumnIndex("loadUrlInApps")) != 0;

    }

    @Override
    public DocumentType getDocType() {
        return docType;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int value) {
        sortOrder = value;
    }

    @Override
    public boolean isPreloaded() {
        // Delegates to the app's data model, using this item and its owning user.
        return app.getDataModel().isPreloaded(this, getUser());
    }

    @Override
    public WatermarkInfo getWatermark() {
        return watermark;
    }

    public void setWatermark(WatermarkInfo watermark) {
        this.watermark = watermark;
    }

    public boolean isAudio() {
        return docType == DocumentType.AUDIO;
    }

    protected static void parseFromParser(AbstractDocumentEpisode item, XmlPullParser parser, String user, long updateTime) {
        // Reads attributes of the parser's current tag; every permission flag defaults to false
        // when its attribute is absent.
        item.setPrice(parser.getAttributeValue(null, "price"));
        item.setCurrency(parser.getAttributeValue(null, "currency"));
        item.setPurchaseUrl(parser.getAttributeValue(null, "purchaseUrl"));
        item.setWebSiteUrl(parser.getAttributeValue(null, "webSiteUrl"));
        item.setUrl(parser.getAttributeValue(null, "url"));
        item.setCanShare(Parsers.parseBoolean(parser, "canShare", false));
        item.setCanAccessAssetOffline(Parsers.parseBoolean(parser, "canAccessAssetOffline", false));
        item.setCanBeUsedForAssembly(Parsers.parseBoolean(parser, "canBeUsedForAssembly", false));
        item.setCanDownloadAsset(Parsers.parseBoolean(parser, "canDownloadAsset", false));
        item.setCanCopy(Parsers.parseBoolean(parser, "canCopy", false));
        item.setCanDelete(Parsers.parseBoolean(parser, "canDelete", false));
        item.setCanEditAssets(Parsers.parseBoolean(parser, "canEditAssets", false));
        item.setCanEditMetadata(Parsers.parseBoolean(parser, "canEditMetadata", false));
        item.setCanEditThumbnail(Parsers.parseBoolean(parser, "canEditThumbnail", false));
        item.setCanEditWatermarks(Parsers.parseBoolean(parser, "canEditWatermarks", false));
        item.setKeywords(parser.getAttributeValue(null, "keywords"));
        item.setHierarchy(parser.getAttributeValue(null, "hierarchy"));
        item.setTitle(parser.getAttributeValue(null, "title"));
        if (item.getTitle() != null) {
            item.setTitle(item.getTitle().trim());
        } else {
            // A missing title becomes "" so later callers never see null from this path.
            item.setTitle("");
        }
        item.setDescription(parser.getAttributeValue(null, "description"));
        if (item.getDescription() == null) {
            item.setDescription("");
        }
        // The description is truncated before newline and carriage-return cleanup, so the final
        // text can be shorter than 1000 characters.
        if (item.getDescription().length() > 1000) {
            item.setDescription(item.getDescription().substring(0, 1000));
        }
        item.setDescription(Utils.removeTrailingNewlines(item.getDescription()));
        item.setDescription(item.getDescription().replace("\r", ""));
        // A null user argument keeps whatever owner the item already had.
        if (user != null) {
            item.setUser(user);
        }
        item.setImageUrl(parser.getAttributeValue(null, "imageUrl"));
        item.published = Utils.parseUtcToGMTTimestamp(parser.getAttributeValue(null, "published"));
        item.createdAt = Utils.parseUtcToGMTTimestamp(parser.getAttributeValue(null, "created"));
        item.modified = Utils.parseUtcToGMTTimestamp(parser.getAttributeValue(null, "modified"));
        item.setLastViewed(Utils.parseUtcToGMTTimestamp(parser.getAttributeValue(null, "lastViewed")));

        String str = parser.getAttributeValue(null, "userRating");
        // Ratings are overwritten only when present; a non-numeric value makes Integer.parseInt or
        // Float.parseFloat throw NumberFormatException.
        if (str != null && !str.isEmpty()) {
            item.userRating = Integer.parseInt(str);
        }
        str = parser.getAttributeValue(null, "totalRatings");
        if (str != null && !str.isEmpty()) {
            item.totalRatings = Integer.parseInt(str);
        }
        str = parser.getAttributeValue(null, "averageRating");
        if (str != null && !str.isEmpty()) {
            item.averageRating = Float.parseFloat(str);
        }
        // Only the exact lowercase value "primary" counts; a missing or differently cased role
        // gives false.
        item.roleIsPrimary = "primary".equals(parser.getAttributeValue(null, "role"));
        item.favoriteType = parser.getAttributeValue(null, "favoriteType");
        if (item.favoriteType == null) {
            item.favoriteType = "None";
        }
        item.ppvModel = parser.getAttributeValue(null, "ppvModel");
        item.isPurchased = Parsers.parseBoolean(parser, "isPurchased", false);
        String bookmark = parser.getAttributeValue(null, "bookmark");
        if (!TextUtils.isEmpty(bookmark)) {
            // Episodes scale the bookmark by 1000, so "90" becomes 90000; other items keep 90. If
            // the media manager returns no entry, the value is dropped.
            int bookmarkValue = Integer.parseInt(bookmark) * (item.isEpisode() ? 1000 : 1);
            MediaEntry entry = item.mediaManager.getEpisodeMediaEntry(item, true);
            if (entry != null) entry.setBookmark(bookmarkValue);
        }
        item.updateTime = updateTime;
        item.versionHash = parser.getAttributeValue(null, "versionHash");
        str = parser.getAttributeValue(null, "status");
        // A blank status clears the label, and any other value is trimmed.
        item.setStatusLabel(TextUtils.isEmpty(str) ? null : str.trim());
        item.watermark = WatermarkInfo.parseMediaItem(parser);
        str = parser.getAttributeValue(null, "mimeType");
        if(!TextUtils.isEmpty(str)) {
            item.setMimeType(str);
        } else {
            str = parser.getAttributeValue(null, "filename");
            // Falls back to the filename's extension, so "notes.pdf" looks up "pdf"; a missing
            // filename or an unknown extension gives the default type.
            String extensionMimeType = str != null ? Utils.getMimeTypeFromExtension(FilenameUtils.getExtension(str)) : null;
            item.setMimeType(extensionMimeType != null ? extensionMimeType : DEFAULT_MIMETYPE);
        }
        item.loadUrlInApps = Parsers.parseBoolean(parser, "loadUrlInApps", false);
        str = parser.getAttributeValue(null, "assetState");
        // The value is uppercased to match enum constant names, and a missing attribute gives
        // EMPTY; an unrecognised value makes valueOf throw IllegalArgumentException.
        item.setAssetState(str != null ? AssetState.valueOf(str.toUpperCase()) : AssetState.EMPTY);
    }

    public void addFormat(DocumentFormat format) {
        formats.add(format);
    }

    @Nullable
    public MediaEntry getEpisodeMediaEntry(boolean shortTerm) {
        // Returns null when the media manager has no entry for this item.
        return mediaManager.getEpisodeMediaEntry(this, shortTerm);
    }

    @Override
    public boolean isShow() {
        // Document items are never shows.
        return false;
    }
}
