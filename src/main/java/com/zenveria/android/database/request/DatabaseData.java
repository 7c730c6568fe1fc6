package com.zenveria.android.database.request;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.enums.ItemType;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.media.Episode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * Helpers shared by the database requestors: selection argument arrays, column lists of the
 * content (cse) table and conversion of cursor rows to content elements.
 */
public final class DatabaseData {

    private static final Logger L = Logger.getLogger(DatabaseData.class);

    /**
     * All columns of the {@link DatabaseTables#TABLE_CSE} table (channels, episodes and documents).
     */
    public static final String[] ALL_CSE_COLS = {
            "_id", "type", "name", "slug", "contentsource", "parentslug", "description", "imageurl",
            "updatetime", "createdAt", "modifiedAt", "lastViewed", "user", "url", "duration", "userrating",
            "favoritetype", "ppvmodel", "ispurchased", "published", "doctype", "mimetype", "role", "sortorder",
            "count", "versionhash", "canAddFiles", "price", "currency", "purchaseUrl", "autoStart", "viewHint",
            "viewHintType", "listViewHint", "deliveryModel", "broadcastState", "statusLabel", "watermarkInfo",
            "webSiteUrl", "keywords", "hierarchy", "canAccessAssetOffline", "canShare", "isNew", "storyboardUrl",
            "metadata", "smartTerm", "shareLinkUrl", "canBeUsedForAssembly", "canCopy", "canAddFolders",
            "canEditAssets", "canEditMetadata", "canEditThumbnail", "canEditWatermarks", "canDelete",
            "canDownloadAsset", "loadUrlInApps", "assetState"
    };

    /**
     * Columns identifying an item, in the order of {@code ItemId.make(slug, contentSource, user)}.
     */
    public static final String[] ITEM_ID_COLS = {"slug", "contentsource", "user"};

    /**
     * Selection of all columns of documents, episodes and channels from the content table aliased "c";
     * a where clause on "c." columns may be appended.
     */
    public static final String DOC_EP_CHAN = "select " + generateSelectionString("c", ALL_CSE_COLS)
            + " from " + DatabaseTables.TABLE_CSE + " c";

    private DatabaseData() {
    }

    public static String[] toArray(String... values) {
        return values;
    }

    public static String[] toArray(Collection<String> values) {
        return values.toArray(new String[values.size()]);
    }

    /**
     * @return "alias.col AS col" for each column, comma separated
     */
    public static String generateSelectionString(String alias, String[] columns) {
        final StringBuilder sb = new StringBuilder(columns.length * 24);
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(alias).append('.').append(columns[i]).append(" AS ").append(columns[i]);
        }
        return sb.toString();
    }

    /**
     * @return the values of the column in all rows of the cursor, or null if the cursor has no rows
     */
    public static String[] cursorToArray(Cursor cursor, String column) {
        final int count = cursor.getCount();
        if (count <= 0) {
            return null;
        }
        final int index = cursor.getColumnIndex(column);
        final String[] result = new String[count];
        int i = 0;
        while (cursor.moveToNext() && i < count) {
            result[i++] = cursor.getString(index);
        }
        return result;
    }

    /**
     * Reads every row of the cursor as a channel, episode or document of the content table.
     * Rows of unknown or obsolete types are skipped.
     */
    public static List<AbstractElement> cursorToAbstractElements(Cursor cursor) {
        final List<AbstractElement> elements = new ArrayList<AbstractElement>(cursor.getCount());
        final int typeIndex = cursor.getColumnIndex("type");
        while (cursor.moveToNext()) {
            final ItemType itemType = ItemType.findById(cursor.getInt(typeIndex), null);
            if (itemType == ItemType.CHANNEL) {
                elements.add(Channel.parseFromDbCursor(cursor));
            } else if (itemType != null) {
                final MediaItem mediaItem = parseMediaItem(itemType, cursor);
                if (mediaItem != null) {
                    elements.add(mediaItem);
                }
            } else {
                L.w("Unknown content type in database: %d", cursor.getInt(typeIndex));
            }
        }
        return elements;
    }

    /**
     * Reads the current row of the cursor as a media item of the given type.
     *
     * @return the episode or document, or null if the type is not a media item type
     */
    public static MediaItem parseMediaItem(ItemType itemType, Cursor cursor) {
        switch (itemType) {
            case EPISODE:
                return Episode.parseFromDbCursor(cursor);
            case DOCUMENT:
                return Document.parseFromDbCursor(cursor);
            default:
                return null;
        }
    }
}
