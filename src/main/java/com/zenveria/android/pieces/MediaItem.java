/*
 * Abstract base for leaf content items that writes each item as a JSON object for an
 * interactive-content API and answers property lookups by key. Subclasses supply the abstract
 * facts: publish time, doc type, downloadability, MIME type and premium model. The injected
 * mediaManager supplies per-item playback state (launched, duration, bookmark), looked up through
 * the lazily built ItemId. toJsonObject wraps fillItemObject in one JSON object, and getValueByKey
 * tries item-specific keys only after the superclass lookup throws. Every constructor runs
 * injection, so mediaManager is set before any of these calls.
 */
package com.zenveria.android.pieces;

import android.os.Parcel;

import com.google.gson.stream.JsonWriter;
import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.enums.Scheme;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.WatermarkInfo;
import com.zenveria.android.utils.Utils;
import com.zenveria.android.utils.io.JsonPiecesHelper;

import java.io.IOException;

import javax.inject.Inject;

import org.json.JSONException;

/**
 * Media item - base class for all "leaf" elements (eg. episode, document).
 */
public abstract class MediaItem extends AbstractConsumableElement {
    private static final Logger L = Logger.getLogger(MediaItem.class);

    /**
     * Integer codes for the premium access model, 0 through 4.
     */
    public static final int PREMIUM_MODEL_TYPE_FREE = 0;
    public static final int PREMIUM_MODEL_TYPE_READY = 1;
    public static final int PREMIUM_MODEL_TYPE_PREVIEW = 2;
    public static final int PREMIUM_MODEL_TYPE_PURCHASEREQUIRED = 3;
    public static final int PREMIUM_MODEL_TYPE_BINDING_REQUIRED = 4;
    /**
     * Path pieces joined with channel and item slugs to build the url and resourceUrl fields in
     * fillItemObject.
     */
    private static final String INTERACTIVE_REDIRECT = "/interactive-redirect/";
    private static final String INTERACTIVE_ITEMS = "/items/";
    private static final String DATA_EMBED = "data/embed/";
    private static final String INTERACTIVE_RESOURCE_ROOT = "interactive-api/interactive-resource/";
    /**
     * ItemId cached on the first getItemId call. It is volatile so a value set by one thread is
     * seen by others, and transient so Java serialization skips it and it is rebuilt on demand.
     */
    private transient volatile ItemId itemId;
    protected boolean loadUrlInApps;
    /**
     * Source of MediaEntry playback state, set by injection at the end of each constructor.
     */
    @Inject transient BaseMediaManager mediaManager;

    /**
     * Each constructor ends by injecting dependencies, so mediaManager is not yet set while the
     * superclass constructor runs.
     */
    public MediaItem(String slug, String contentSourceSlug, String channelSlug) {
        super(slug, contentSourceSlug, channelSlug);
        Zenveria.getComponent().inject(this);
    }

    public MediaItem(String slug, ChannelId channelId) {
        // Splits the ChannelId into its content-source and channel slugs for the superclass.
        super(slug, channelId.getContentSourceSlug(), channelId.getChannelSlug());
        Zenveria.getComponent().inject(this);
    }

    /**
     * Rebuilds state through the superclass from the Parcel, then injects as the other
     * constructors do.
     */
    public MediaItem(Parcel in) {
        super(in);
        Zenveria.getComponent().inject(this); 
    }

    /**
     * Builds the ItemId from slug, content source and current user, then reuses it. Concurrent
     * first calls may each build one; the last write wins.
     */
    public ItemId getItemId() {
        if (itemId == null) {
            itemId = ItemId.make(slug, contentSourceSlug, getUser());
        }

        return itemId;
    }

    public abstract long getPublished();

    public abstract MediaItemType getItemType();

    public abstract DocumentType getDocType();

    public abstract boolean isDownloadable();

    public abstract String getMimeType();

    public abstract boolean isPreloaded();

    public abstract WatermarkInfo getWatermark();

    /**
     * Opens and closes the JSON object around fillItemObject, which only writes name/value pairs
     * and so must itself be called inside an open object.
     */
    @Override
    public void toJsonObject(JsonWriter jsonWriter, Scheme scheme,
            String channelSlug) throws IOException, JSONException {
        jsonWriter.beginObject();
        fillItemObject(jsonWriter, this, scheme, channelSlug);
        jsonWriter.endObject();
    }

    /**
     * Writes the item's fields into an already open JSON object. With channelSlug "news" and slug
     * "ep1", url becomes "/interactive-redirect/news/items/ep1", and thumbnailUrl is the scheme's
     * string form followed by "image/ep1".
     */
    public static void fillItemObject(
            JsonWriter jsonWriter, MediaItem item, Scheme scheme,
            String channelSlug) throws IOException, JSONException {
        // basic item fields
        jsonWriter.name("id").value(item.slug);
        jsonWriter.name("name").value(item.getTitle());
        String description = item.getDescription();
        if ( description != null ) {
            jsonWriter.name("description").value(description);
        }
        jsonWriter.name("url").value(INTERACTIVE_REDIRECT + channelSlug + INTERACTIVE_ITEMS + item.slug);
        jsonWriter.name("thumbnailUrl").value(scheme + "image/" + item.slug);
        jsonWriter.name("publicThumbnailUrl").value(item.getImageSourceUrl());
        jsonWriter.name("type").value(item.getDocType().getStringId());
        
        // timestamps
        long published = item.getPublished();
        long lastViewed = item.getLastViewed();
        long received = item.getUpdateTime();
        long created = item.getCreatedAt();
        long modified = item.getModifiedAt();
        // A stored timestamp of 0 is written as JSON null rather than formatted as a date.
        jsonWriter.name("date").value(published != 0 ? Utils.timestampToGmtUtc(published) : null);
        jsonWriter.name("lastViewed").value(lastViewed != 0 ? Utils.timestampToGmtUtc(lastViewed) : null);
        jsonWriter.name("received").value(received != 0 ? Utils.timestampToGmtUtc(received) : null);
        jsonWriter.name("created").value(created != 0 ? Utils.timestampToGmtUtc(created) : null);
        jsonWriter.name("modified").value(modified != 0 ? Utils.timestampToGmtUtc(modified) : null);

        // boolean permission fields
        jsonWriter.name("canAccessAssetOffline").value(item.canAccessAssetOffline());
        jsonWriter.name("canBeUsedForAssembly").value(item.canBeUsedForAssembly());
        jsonWriter.name("canCopy").value(item.canCopy());
        jsonWriter.name("canDelete").value(item.canDelete());
        jsonWriter.name("canDownloadAsset").value(item.canDownloadAsset());
        // Unlike its neighbours, this value comes from getValueByKey as a String. When the
        // superclass has no canDownload key, the fallback below answers with isDownloadable.
        jsonWriter.name("canDownload").value(item.getValueByKey("canDownload"));
        jsonWriter.name("canEditAssets").value(item.canEditAssets());
        jsonWriter.name("canEditMetadata").value(item.canEditMetadata());
        jsonWriter.name("canEditThumbnail").value(item.canEditThumbnail());
        jsonWriter.name("canEditWatermarks").value(item.canEditWatermarks());
        jsonWriter.name("canShare").value(item.canShare());
             
    	jsonWriter.name("new").value(item.isNew());

        // url for the interactive api
        jsonWriter.name("resourceUrl").value((scheme == Scheme.HTTPS ? 
                    scheme + INTERACTIVE_RESOURCE_ROOT + channelSlug + INTERACTIVE_ITEMS : 
                    scheme + DATA_EMBED) + item.slug );
        
        // the rest fields
        MediaEntry mediaEntry = item.mediaManager.getMediaEntry(item.getItemId());
        boolean launched = false;
        double duration = 0;
        double bookmark = 0;
        if ( mediaEntry != null ) {
            // Launched counts either an explicit launch or any experienced status other than NONE;
            // getValueByKey("launched") uses the same rule.
            launched = mediaEntry.isLaunched()
                    || mediaEntry.getExperiencedStatus() != MediaEntry.ExperiencedStatus.NONE;
            duration = mediaEntry.getDuration();
            bookmark = mediaEntry.getBookmark();
            // For non-documents, duration and bookmark are divided by 1000, so a stored 90000 is
            // written as 90.0. Documents keep the raw value, which is also written as their page
            // count.
            if ( !item.isDocument() ) {
                duration /= 1000;
                bookmark /= 1000;
            }
        }
        jsonWriter.name("launched").value(launched);
        jsonWriter.name("bookmark").value(bookmark);
        jsonWriter.name("length").value(duration);
        jsonWriter.name("pages").value(duration); // pages and length are in the same variable

        // downloadUrl is always written as an explicit null.
        jsonWriter.name("downloadUrl").value((String)null);
        
        // custom fields & objects
        JsonPiecesHelper.writeCustomFields(jsonWriter, item.getCustomFields());
        JsonPiecesHelper.writeCustomObjects(jsonWriter, item.getCustomObjects());
        JsonPiecesHelper.writeCustomArrays(jsonWriter, item.getCustomArrays());
        JsonPiecesHelper.writeKeywords(jsonWriter, item.getKeywords());
        JsonPiecesHelper.writeHierarchy(jsonWriter, item.getHierarchy());
    }

    /**
     * Tries the superclass first; only its IOException leads to the item-specific keys below.
     * "type" must match exactly while the other keys ignore case. "pages" applies only to
     * documents, and any other key throws a new IOException.
     */
    @Override
    public String getValueByKey(String key) throws IOException {
        try {
            return super.getValueByKey(key);
        } catch (IOException err) {
            if ( "type".equals(key) ) {
                return Utils.getSerializedName(getDocType());
            }
            else if ( "date".equalsIgnoreCase(key) ) {
                return Utils.timestampToGmtUtc(getPublished());
            }
            else if ( "received".equalsIgnoreCase(key) ) {
                return Utils.timestampToGmtUtc(getUpdateTime());
            }
            else if ( "canDownload".equalsIgnoreCase(key) ) {
                return String.valueOf(isDownloadable());
            }
            else if ( "canDownloadAsset".equalsIgnoreCase(key) ) {
                return String.valueOf(canDownloadAsset());
            }
            else if ( "canShare".equalsIgnoreCase(key) ) {
                return String.valueOf(canShare());
            }
            else if ( "canAccessAssetOffline".equalsIgnoreCase(key) ) {
                return String.valueOf(canAccessAssetOffline());
            }
            else if ( "launched".equalsIgnoreCase(key) ) {
                MediaEntry mediaEntry = mediaManager.getMediaEntry(getItemId());
                return String.valueOf(mediaEntry != null
                	    && (mediaEntry.isLaunched()
                	    || mediaEntry.getExperiencedStatus() != MediaEntry.ExperiencedStatus.NONE));
            }
            else if ( "pages".equalsIgnoreCase(key) && isDocument() ) {
                // The isDocument check in the condition guards this cast to Document.
                return String.valueOf(((Document)this).getPagesCount(getItemId()));
            } else {
                throw new IOException("Property does not exist for this MediaItem type");
            }
        }
    }

    @Override
    public boolean containsInteractivesMetadata(String query, String type, Scheme scheme) {
        if ( super.containsInteractivesMetadata(query, type, scheme) ) {
            return true;
        }

        if ( "url".equalsIgnoreCase(query) ) {
            return type.equalsIgnoreCase(scheme + "item/" + slug);
        }

        return false;
    }

	@Override
	public boolean isMediaItem() {
		return true;
	}

    /**
     * Two items are the same version when publish time, title (compared null-tolerantly via
     * Utils.equal) and version hash all match. The argument must be a MediaItem or the cast
     * throws.
     */
    @Override
    public boolean sameVersion(AbstractElement element) {
    	MediaItem mediaItem = (MediaItem) element;
        return (mediaItem != null) 
        && mediaItem.getPublished() == getPublished()
        && Utils.equal(getTitle(), mediaItem.getTitle())
        && mediaItem.getVersionHash().equals(this.getVersionHash());
    }

    public abstract int getPremiumModel();

    /**
     * An image is a Document whose doc type is IMAGE; the cast runs only after isDocument returns
     * true.
     */
    public boolean isImage() {
        return isDocument()
                && ((Document) this).getDocType() == DocumentType.IMAGE;
    }

    /**
     * False when there is no item type; otherwise the type decides.
     */
    public boolean isSupported() {
        return getItemType() != null && getItemType().isSupported();
    }

    public void setLoadUrlInApps(boolean loadUrlInApps) {
        this.loadUrlInApps = loadUrlInApps;
    }

    public boolean shouldLoadUrlInApps() {
        return this.loadUrlInApps;
    }
}
