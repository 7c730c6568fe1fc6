/*
 * Channel is a folder-like element built either from a database row or from the current XML
 * element of a pull parser. Each path first creates the instance with its identity fields (slug,
 * content source, parent, user), then an inner parser class fills the remaining fields in a fixed
 * sequence. Both constructors inject a ChannelsManager and an IDatabaseManager from the app
 * component. The instance uses them to save itself, to read the stored count of a smart channel,
 * and to write JSON from the channels tree or from the stored copy. Both load paths map view hints
 * onto the class's own constants, so unknown or missing values fall back to defaults.
 */
package com.zenveria.android.pieces;

import android.text.TextUtils;

import com.google.gson.stream.JsonWriter;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.Scheme;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.smart.Comparator;
import com.zenveria.android.utils.Utils;

import java.io.IOException;

import javax.inject.Inject;

import net.sqlcipher.Cursor;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class Channel extends AbstractElement {
    private static final Logger L = Logger.getLogger(Channel.class);

    public static final String SLUG_ROOT = "__root__";
    public static final String SLUG_FAVORITES = "__favorites__";
    public static final String VIEW_HINT_ITEM = "item";
    public static final String VIEW_HINT_CHANNEL = "channel";

    public static final String VIEW_HINT_TYPE_UNKNOWN = "unknown";
    public static final String VIEW_HINT_TYPE_AUDIO = "audio";
    public static final String VIEW_HINT_TYPE_VIDEO = "video";
    public static final String VIEW_HINT_TYPE_HTML = "html";
    public static final String VIEW_HINT_TYPE_PDF = "pdf";

    public static final String LIST_VIEW_HINT_NONE = "none";
    public static final String LIST_VIEW_HINT_LIST = "list";
    public static final String LIST_VIEW_HINT_VISUAL_FLOW = "visualFlow";

    /**
     * Set only from the database sortorder column; a channel parsed from XML keeps 0.
     */
    public int sortOrder;
    /**
     * -1 means the count is not known yet; parseCount replaces it on both load paths, but a smart
     * channel parsed from XML keeps -1 when no stored row exists or the lookup throws.
     */
    private int count;
    private boolean autoStart;
    private String viewHint;
    private String viewHintType;
    private String listViewHint;

    private boolean canAddFiles;
    private boolean canAddFolders;

    @Inject
    transient ChannelsManager channelManager;

    @Inject
    transient IDatabaseManager databaseManager;

    /**
     * A non-empty value marks the channel as smart (see isSmart); it stays null until a parser or
     * setter assigns it.
     */
    private String smartTerm;

    /**
     * Sets the defaults that both parsers then overwrite; canAddFiles and canAddFolders stay false
     * here. The injection call fills channelManager and databaseManager, which saveToDatabase,
     * toJsonObject and the XML count lookup dereference.
     */
    public Channel(String slug, String contentSourceSlug, String parentSlug) {
        super(slug, contentSourceSlug, parentSlug);
        sortOrder = 0;
        count = -1;
        autoStart = false;
        viewHint = VIEW_HINT_CHANNEL;
        viewHintType = VIEW_HINT_TYPE_UNKNOWN;
        listViewHint = LIST_VIEW_HINT_LIST;
        Zenveria.getComponent().inject(this);
    }

    /**
     * Same defaults as the three-argument constructor, but the caller supplies autoStart and the
     * two add permissions.
     */
    public Channel(String slug, String contentSourceSlug, String parentSlug, boolean autoStart,
            boolean canAddFiles, boolean canAddFolders) {
        super(slug, contentSourceSlug, parentSlug);
        sortOrder = 0;
        count = -1;
        viewHint = VIEW_HINT_CHANNEL;
        viewHintType = VIEW_HINT_TYPE_UNKNOWN;
        this.autoStart = autoStart;
        this.canAddFiles = canAddFiles;
        this.canAddFolders = canAddFolders;
        listViewHint = LIST_VIEW_HINT_LIST;
        Zenveria.getComponent().inject(this);
    }

    /**
     * The cursor must already be positioned on a channel row. Each step reads its own columns and
     * writes its own fields, so no step depends on an earlier one.
     */
    public static Channel parseFromDbCursor(Cursor cursor) {
        Channel channel = createFromDb(cursor);
        DbParser parser = channel.new DbParser(cursor);
        parser.parseGeneral();
        parser.parseTimeVersion();
        parser.parseCount();
        parser.parseViewHint();
        parser.parseSmartFolders();
        parser.parseMetadata();
        return channel;
    }

    /**
     * Reads only the identity columns and the user so that getChannelId works before any other
     * field is loaded.
     */
    private static Channel createFromDb(Cursor cursor) {
        String slug = cursor.getString(cursor.getColumnIndex("slug"));
        String contentSourceSlug = cursor.getString(cursor
                .getColumnIndex("contentsource"));
        String parentSlug = cursor
                .getString(cursor.getColumnIndex("parentslug"));
        Channel channel = new Channel(slug, contentSourceSlug, parentSlug);
        channel.setUser(cursor.getString(cursor.getColumnIndex("user")));
        return channel;
    }

    /**
     * Passes a null fallback slug, so the channel's slug comes from the element's slug attribute
     * alone and is null when that attribute is missing or empty.
     */
    public static Channel parseFromParser(XmlPullParser parser, String parentSlug,
            String contentSourceSlug, String user, long updateTime) {
        return parseFromParser(parser, parentSlug, contentSourceSlug, user, updateTime, null);
    }

    /**
     * Order matters: parseSmartFolders must run before parseCount because parseCount branches on
     * isSmart(). The identity set in createFromParser is needed by getChannelId inside parseCount.
     * updateTime comes from the caller, not from the XML.
     */
    public static Channel parseFromParser(XmlPullParser parser, String parentSlug,
            String contentSourceSlug, String user, long updateTime, String slug) {
        Channel channel = createFromParser(parser, parentSlug, contentSourceSlug, user, slug);
        XmlParser parser1 = channel.new XmlParser(parser);
        parser1.parseGeneral();
        parser1.parseSmartFolders();
        parser1.parseCount();
        parser1.parseTimeVersion(updateTime);
        parser1.parseViewHint();
        return channel;
    }

    /**
     * A non-empty slug attribute wins over the slug argument. A null user leaves the user as the
     * base constructor set it.
     */
    private static Channel createFromParser(XmlPullParser parser, String parentSlug,
            String contentSourceSlug, String user, String slug) {
        String xmlSlug = parser.getAttributeValue(null, "slug");
        String determinedSlug = !TextUtils.isEmpty(xmlSlug) ? xmlSlug : slug;
        Channel channel = new Channel(determinedSlug, contentSourceSlug, parentSlug);
        if (user != null) {
            channel.setUser(user);
        }
        return channel;
    }

    @Override
    public void saveToDatabase() {
        databaseManager.saveChannelToDatabase(this);
    }

    @Override
    public String toString() {
        return "Channel(title=" + getTitle() + "; slug=" + slug + "; contentsource="
                + contentSourceSlug + "; user=" + getUser() + "; parentSlug=" + parentSlug + ")";
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public String getViewHint() {
        return viewHint;
    }

    public void setViewHint(String viewHint) {
        this.viewHint = viewHint;
    }

    public String getViewHintType() {
        return viewHintType;
    }

    public void setViewHintType(String viewHintType) {
        this.viewHintType = viewHintType;
    }

    public String getListViewHint() {
        return listViewHint;
    }

    public void setListViewHint(String listViewHint) {
        this.listViewHint = listViewHint;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAutostart(boolean isAuto) {
        autoStart = isAuto;
    }

    /**
     * Built from slug, content source and user. It keys both the tree-model lookup and the
     * database lookups below.
     */
    public ChannelId getChannelId() {
        return ChannelId.make(slug, contentSourceSlug, getUser());
    }

    @Override
    public boolean containsEntity(String key, String filterValue, Comparator comp) {
        if (super.containsEntity(key, filterValue, comp))
            return true;

        if ("type".equalsIgnoreCase(key))
            return comp.fits("folder", filterValue, true);
        if ("date".equalsIgnoreCase(key))
            return comp.fits(Utils.timestampToGmtUtc(getCreatedAt()), filterValue, true);
        if ("counter".equalsIgnoreCase(key))
            return filterValue.equalsIgnoreCase(String.valueOf(count));
        if ("autoStart".equalsIgnoreCase(key))
            return filterValue.equalsIgnoreCase(String.valueOf(autoStart));
        return false;
    }

    @Override
    public boolean containsInteractivesMetadata(String key, String filterValue, Scheme scheme) {
        if (super.containsInteractivesMetadata(key, filterValue, scheme))
            return true;

        if ("url".equalsIgnoreCase(key)) {
            return filterValue.equalsIgnoreCase(scheme + "folder/" + this.slug);
        }
        return false;
    }

    public boolean canAddFiles() {
        return canAddFiles;
    }

    public void setCanAddFiles(boolean canAddFiles) {
        this.canAddFiles = canAddFiles;
    }

    public boolean canAddFolders() {
        return canAddFolders;
    }

    public void setCanAddFolders(boolean canAddFolders) {
        this.canAddFolders = canAddFolders;
    }

    public String getSmartTerm() {
        return smartTerm;
    }

    public void setSmartTerm(String smartTerm) {
        this.smartTerm = smartTerm;
    }

    /**
     * Null and empty terms both mean not smart.
     */
    public boolean isSmart() {
        return !TextUtils.isEmpty(smartTerm);
    }

    @Override
    public void toJsonObject(JsonWriter writer, Scheme scheme, String extra) throws IOException, JSONException {
        ChannelId channelId = getChannelId();
        ChannelsTreeModel treeModel = channelManager.getChannelsTreeModel(channelId.getContextId());
        if (treeModel != null) {
            ChannelsTreeModel.ChannelNode node = treeModel.findChannelNode(slug);
            if (node != null) {
                node.toJson(writer, true, scheme);
            } else {
                // not in the tree; fall back to the stored copy
                writeChannelFromDatabase(ChannelId.make(slug, contentSourceSlug, getUser()), writer, scheme);
            }
        }
    }

    /**
     * When the database has no stored channel for the id, the writer is left untouched. Otherwise
     * exactly one JSON object is written, filled by ChannelsTreeModel.fillChannelObject.
     */
    private void writeChannelFromDatabase(ChannelId id, JsonWriter writer, Scheme scheme) throws IOException,
            JSONException {
        Channel channel = databaseManager.getChannel(id);
        if (channel == null) {
            return;
        }
        writer.beginObject();
        ChannelsTreeModel.fillChannelObject(writer, channel, scheme);
        writer.endObject();
    }

    @Override
    public boolean isChannel() {
        return true;
    }

    @Override
    public boolean isDocument() {
        return false;
    }

    @Override
    public boolean isEpisode() {
        return false;
    }

    @Override
    public boolean isMediaItem() {
        return false;
    }

    @Override
    public boolean isShow() {
        return false;
    }

    /**
     * Writes straight into the enclosing Channel's fields. The cursor must stay open and on the
     * same row while its methods run.
     */
    private class DbParser {

        final Cursor cursor;

        private DbParser(Cursor cursor) {
            this.cursor = cursor;
        }

        /**
         * Boolean flags are stored as integers, and any non-zero value reads as true.
         */
        private void parseGeneral() {
            setTitle(cursor.getString(cursor.getColumnIndex("name")));
            setDescription(cursor.getString(cursor.getColumnIndex("description")));
            setImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
            sortOrder = cursor.getInt(cursor.getColumnIndex("sortorder"));
            autoStart = (cursor.getInt(cursor.getColumnIndex("autoStart"))) != 0;
            canAddFiles = (cursor
                    .getInt(cursor.getColumnIndex("canAddFiles"))) != 0;
            canAddFolders = (cursor
                    .getInt(cursor.getColumnIndex("canAddFolders"))) != 0;
            canCopy = (cursor.getInt(cursor.getColumnIndex("canCopy"))) != 0;
            canEditAssets = (cursor
                    .getInt(cursor.getColumnIndex("canEditAssets"))) != 0;
            canEditMetadata = (cursor
                    .getInt(cursor.getColumnIndex("canEditMetadata"))) != 0;
            canEditThumbnail = (cursor
                    .getInt(cursor.getColumnIndex("canEditThumbnail"))) != 0;
            canEditWatermarks = (cursor
                    .getInt(cursor.getColumnIndex("canEditWatermarks"))) != 0;
            setKeywords(cursor.getString(cursor.getColumnIndex("keywords")));
            setHierarchy(cursor.getString(cursor.getColumnIndex("hierarchy")));
        }

        private void parseCount() {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }

        private void parseTimeVersion() {
            updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
            versionHash = cursor
                    .getString(cursor.getColumnIndex("versionhash"));
            createdAt = cursor.getLong(cursor.getColumnIndex("createdAt"));
        }

        /**
         * Only an item value (any case) gives VIEW_HINT_ITEM; null or anything else gives channel.
         * For example, item with viewHintType "Video" loads as item/video, while channel with
         * "video" stays channel/unknown.
         */
        private void parseViewHint() {
            String att = cursor.getString(cursor.getColumnIndex("viewHint"));
            if (VIEW_HINT_ITEM.equalsIgnoreCase(att)) {
                viewHint = VIEW_HINT_ITEM;
            } else {
                // channel is default type or db contains invalid value; fallback to channel.
                viewHint = VIEW_HINT_CHANNEL;
            }

            // Reset first so that a non-item row, or an item row with an unrecognised type, ends
            // with unknown.
            viewHintType = VIEW_HINT_TYPE_UNKNOWN;
            if (VIEW_HINT_ITEM.equals(viewHint)) {
                att = cursor.getString(cursor
                        .getColumnIndex("viewHintType"));
                if (VIEW_HINT_TYPE_AUDIO.equalsIgnoreCase(att)) {
                    viewHintType = VIEW_HINT_TYPE_AUDIO;
                } else if (VIEW_HINT_TYPE_VIDEO.equalsIgnoreCase(att)) {
                    viewHintType = VIEW_HINT_TYPE_VIDEO;
                } else if (VIEW_HINT_TYPE_HTML.equalsIgnoreCase(att)) {
                    viewHintType = VIEW_HINT_TYPE_HTML;
                } else if (VIEW_HINT_TYPE_PDF.equalsIgnoreCase(att)) {
                    viewHintType = VIEW_HINT_TYPE_PDF;
                }
            }

            // none and visualFlow match case-insensitively; null or any other value becomes list.
            att = cursor.getString(cursor.getColumnIndex("listViewHint"));
            if (LIST_VIEW_HINT_NONE.equalsIgnoreCase(att)) {
                listViewHint = LIST_VIEW_HINT_NONE;
            } else if (LIST_VIEW_HINT_VISUAL_FLOW.equalsIgnoreCase(att)) {
                listViewHint = LIST_VIEW_HINT_VISUAL_FLOW;
            } else {
                // list is default type or db contains invalid value; fallback to list.
                listViewHint = LIST_VIEW_HINT_LIST;
            }
        }

        /**
         * May be null, in which case isSmart() reports false.
         */
        private void parseSmartFolders() {
            smartTerm = cursor
                    .getString(cursor.getColumnIndex("smartTerm"));
        }

        /**
         * Metadata JSON is handed to the base class only when the column is non-empty, so a null
         * or blank column leaves the metadata as constructed.
         */
        private void parseMetadata() {
            final String metadataJson = cursor.getString(cursor
                    .getColumnIndex("metadata"));
            if (!TextUtils.isEmpty(metadataJson)) {
                populateMetadataFromJson(metadataJson);
            }
        }
    }

    /**
     * Reads attributes of the parser's current element only and never advances the parser, so the
     * parser must stay on that start tag while these methods run.
     */
    private class XmlParser {
        /**
         * Attribute names in the XML that mark a smart folder and carry its term.
         */
        private static final String IS_SMART_FOLDER = "isSearchFolder";
        private static final String SMART_FOLDER_TERM = "searchFolderTerm";
        private final XmlPullParser parser;

        private XmlParser(XmlPullParser parser) {
            this.parser = parser;
        }

        /**
         * The imageUrlAlt1 attribute is preferred, and imageUrl is used only when the alternate is
         * missing or empty.
         */
        private void parseGeneral() {
            // get/set the alt image
            setImageUrl(parser.getAttributeValue(null, "imageUrlAlt1"));
            // if not found, or its empty, use the regular one
            if (TextUtils.isEmpty(getImageUrl())) {
                setImageUrl(parser.getAttributeValue(null, "imageUrl"));
            }

            // equalsIgnoreCase on a missing attribute (null) yields false, so each flag is true
            // only when its attribute spells true in any case.
            autoStart = "true".equalsIgnoreCase(parser.getAttributeValue(null, "autoStart"));
            setKeywords(parser.getAttributeValue(null, "keywords"));
            canAddFiles = "true".equalsIgnoreCase(parser.getAttributeValue(null,
                    "canAddFiles"));
            canAddFolders = "true".equalsIgnoreCase(parser.getAttributeValue(null,
                    "canAddFolders"));
            canCopy = "true".equalsIgnoreCase(parser.getAttributeValue(null, "canCopy"));
            canEditAssets = "true".equalsIgnoreCase(parser.getAttributeValue(null,
                    "canEditAssets"));
            canEditMetadata = "true".equalsIgnoreCase(parser.getAttributeValue(null,
                    "canEditMetadata"));
            canEditThumbnail = "true".equalsIgnoreCase(parser.getAttributeValue(null,
                    "canEditThumbnail"));
            canEditWatermarks = "true".equalsIgnoreCase(parser.getAttributeValue(null,
                            "canEditWatermarks"));
        }

        /**
         * A smart channel ignores the XML count attributes. It first asks the database manager for
         * the channel content, then copies the count from the stored channel. Any exception is
         * logged and the count keeps its previous value, -1 on a fresh channel.
         */
        private void parseCount() {
            if (isSmart()) {
                try {
                    databaseManager.getChannelContent(getChannelId());
                    // take the count stored in the database
                    Channel dbChan = databaseManager.getChannel(getChannelId());
                    if (dbChan != null) {
                        count = dbChan.getCount();
                    }
                } catch(Exception e) {
                    L.e(e);
                }
                return;
            }

            // A non-empty count attribute is parsed with Integer.parseInt, and a non-numeric value
            // throws out of parseFromParser. Otherwise the three partial counts are summed, each
            // defaulting to 0: channelCount 2, episodeCount 5 and no documentCount give 7.
            String countStr = parser.getAttributeValue(null, "count");
            if (!TextUtils.isEmpty(countStr)) {
                count = Integer.parseInt(countStr);
            } else {
                final int channelCount = Utils
                        .parseInt(parser.getAttributeValue(null, "channelCount"), 0);
                final int episodeCount = Utils
                        .parseInt(parser.getAttributeValue(null, "episodeCount"), 0);
                final int documentCount = Utils
                        .parseInt(parser.getAttributeValue(null, "documentCount"), 0);
                count = channelCount + episodeCount + documentCount;
            }
        }

        /**
         * Channel.this is required because the parameter shadows the inherited updateTime field.
         * The created attribute is converted by Utils.parseUtcToGMTTimestamp.
         */
        private void parseTimeVersion(long updateTime) {
            Channel.this.updateTime = updateTime;
            versionHash = parser.getAttributeValue(null, "versionHash");
            createdAt = Utils.parseUtcToGMTTimestamp(parser.getAttributeValue(null, "created"));
        }

        private void parseViewHint() {
            String att = parser.getAttributeValue(null, "viewHint");
            if (VIEW_HINT_ITEM.equalsIgnoreCase(att)) {
                viewHint = VIEW_HINT_ITEM;
            } else {
                // channel is default type or xml contains invalid value; fallback to channel.
                viewHint = VIEW_HINT_CHANNEL;
            }

            viewHintType = VIEW_HINT_TYPE_UNKNOWN;
            if (VIEW_HINT_ITEM.equals(viewHint)) {
                att = parser.getAttributeValue(null, "viewHintType");
                if (VIEW_HINT_TYPE_AUDIO.equalsIgnoreCase(att)) {
                    viewHintType = VIEW_HINT_TYPE_AUDIO;
                } else if (VIEW_HINT_TYPE_VIDEO.equalsIgnoreCase(att)) {
                    viewHintType = VIEW_HINT_TYPE_VIDEO;
                } else if (VIEW_HINT_TYPE_HTML.equalsIgnoreCase(att)) {
                    viewHintType = VIEW_HINT_TYPE_HTML;
                } else if (VIEW_HINT_TYPE_PDF.equalsIgnoreCase(att)) {
                    viewHintType = VIEW_HINT_TYPE_PDF;
                }
            }

            att = parser.getAttributeValue(null, "listViewHint");
            if (LIST_VIEW_HINT_NONE.equalsIgnoreCase(att)) {
                listViewHint = LIST_VIEW_HINT_NONE;
            } else if (LIST_VIEW_HINT_VISUAL_FLOW.equalsIgnoreCase(att)) {
                listViewHint = LIST_VIEW_HINT_VISUAL_FLOW;
            } else {
                // list is default type or xml contains invalid value; fallback to list.
                listViewHint = LIST_VIEW_HINT_LIST;
            }
        }

        /**
         * smartTerm is assigned only when the flag attribute is true. If the flag is true but the
         * term attribute is missing, smartTerm becomes null and isSmart() stays false.
         */
        private void parseSmartFolders() {
            final String isSmartFolder = parser.getAttributeValue(null, IS_SMART_FOLDER);
            if ("true".equalsIgnoreCase(isSmartFolder)) {
                smartTerm = parser.getAttributeValue(null, SMART_FOLDER_TERM);
            }
        }
    }
}
