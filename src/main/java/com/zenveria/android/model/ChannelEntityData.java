/*
 * Models one channel's cached record: its ChannelId, an optional parent ChannelId, a sync time,
 * and element counts that may carry per-status-label counts. The entity spreads itself over three
 * tables: the channel data row, element-count rows, and label rows. getValuesSize says how many
 * rows each table needs, and getValues produces them. The row ids of rows already written come
 * back through setForeignKey and are read again by getValues; unset keys read as -1. The nested
 * query helpers do the reverse: they join all three tables in one SELECT and fold the rows back
 * into entities.
 */
package com.zenveria.android.model;

import android.content.ContentValues;
import android.database.CursorIndexOutOfBoundsException;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.column.ChannelDataColumn;
import com.zenveria.android.database.column.ChannelElementsCountColumn;
import com.zenveria.android.database.column.ChannelLabelColumn;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.database.retriever.Entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sqlcipher.Cursor;

public class ChannelEntityData extends Entity<ChannelEntityData> {
    
    /**
     * Placeholders are bound in the order channel slug, content source slug, user;
     * getPrimaryWhereArgs and ChannelDataQueryHelper.formatWhereArgs build their arrays in that
     * same order.
     */
    static final String PRIMARY_WHERE_CHANNEL_DATA = ChannelDataColumn.CHANNEL_SLUG + "=? AND " + ChannelDataColumn.CONTENT_SOURCE_SLUG + "=? AND " + ChannelDataColumn.USER + "=?";
    /**
     * Matches label rows by the single id of the channel data row they belong to.
     */
    static final String PRIMARY_WHERE_CHANNEL_LABEL = ChannelLabelColumn.CHANNEL_ID + "=?";
    
    /**
     * Null when the channel has no parent; both equals and the parent-slug column handle that
     * case.
     */
    private final ChannelId parentId;
    private final ChannelId channelId;
    /**
     * Zero or negative means never synced: isPersistable is false then, and getValues writes 0 in
     * its place.
     */
    private volatile long syncTime;
    /**
     * Null until counts are known; getChannelsCount then reports -1, and no count or label rows
     * are produced.
     */
    private volatile ElementCounts elementCounts;
    /**
     * Outer key is the referenced table, whose row id is stored; inner key is the table holding
     * the reference. For example, getValues reads (TABLE_CHANNEL_ELEMENTS_COUNT,
     * TABLE_CHANNEL_DATA, 0) to fill the count id of the channel data row.
     */
    private Map<DatabaseTables, Map<DatabaseTables, ForeignKeyCollection>> foreignKeysValues = new EnumMap<DatabaseTables, Map<DatabaseTables, ForeignKeyCollection>>(DatabaseTables.class);
    
    /**
     * Filled by the injection call in the main constructor; isChannelParentSlug needs it to learn
     * the root channel name.
     */
    @Inject
    transient IDatabaseManager databaseManager;
    
    /**
     * Injection runs first so databaseManager is set before any other code can use it; parentId
     * and elementCounts may be null.
     */
    public ChannelEntityData(ChannelId channelId, ChannelId parentId, ElementCounts elementCounts) {
        Zenveria.getComponent().inject(this);
        this.channelId = channelId;
        this.parentId = parentId;
        this.elementCounts = elementCounts;
    }
    
    public ChannelEntityData(ChannelId channelId, String parentSlug, ElementCounts elementCounts) {
        // A non-null slug is turned into the parent's ChannelId by channelId.make; a null slug
        // leaves the parent null.
        this(channelId, parentSlug != null ? channelId.make(parentSlug) : null, elementCounts);
    }
    
    public ChannelEntityData(ChannelId channelId, ChannelId parentId) {
        this(channelId, parentId, null);
    }
    
    public ChannelEntityData(ChannelId channelId, String parentSlug) {
        this(channelId, parentSlug != null ? channelId.make(parentSlug) : null);
    }
    
    /**
     * Two entities are equal when their channel ids and parents match; sync time and counts are
     * ignored. parseCursorToList relies on this through indexOf to merge the joined rows of one
     * channel.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object == null) {
            return result;
        }
        if (object instanceof ChannelEntityData) {
            ChannelEntityData other = (ChannelEntityData) object;
            // A null parent only equals another null parent, so the same slug under different
            // parents counts as two entities.
            result = this.channelId.equals(other.channelId)
                    && (this.parentId == null ? other.parentId == null : this.parentId.equals(other.parentId));
        }
        return result;
    }
    
    public ChannelId getChannelId() {
        return channelId;
    }
    
    public ChannelId getParentId() {
        return parentId;
    }
    
    /**
     * Returns -1 rather than 0 so callers can tell unknown counts from an empty channel.
     */
    public int getChannelsCount() {
        return elementCounts != null ? elementCounts.getChannelCount() : -1;
    }
    
    public long getSyncTime() {
        return syncTime;
    }
    
    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }
    
    /**
     * Only a positive sync time, set after a sync or read from the database, makes the entity
     * worth saving.
     */
    public boolean isPersistable() {
        return syncTime > 0;
    }
    
    public ElementCounts getElementCounts() {
        return elementCounts;
    }
    
    public void setElementCounts(ElementCounts elementCounts) {
        this.elementCounts = elementCounts;
    }
    
    @Override
    public String toString() {
        return "ChannelData[syncTime=" + syncTime + ",channel=" + channelId + ",parent=" + parentId + "]";
    }
    /**
     * Builds one element-count row with 15 values in the same order as the count columns in
     * getViewColumns. The twelfth slot, where the view lists the unknown count, is always written
     * as 0. Reordering these values shifts every later column.
     */
    private static Object[] fillValueFromElementsCount(ElementCounts cnt) {
        return new Object[] {
            cnt.getChannelCount(),
            cnt.getAudioCount(),
            cnt.getVideoCount(),
            cnt.getImageCount(),
            cnt.getWwwCount(),
            cnt.getPdfCount(),
            cnt.getYoutubeCount(),
            cnt.getInteractiveCount(),
            cnt.getMsWordCount(),
            cnt.getMsPowerPointCount(),
            cnt.getMsExcelCount(),
            0,
            cnt.getIbookCount(),
            cnt.getKeynoteCount(),
            cnt.getExternalCount() };
    }
    
    /**
     * Returns the row for one table, choosing by table and, for counts, by subTable. subTableIndex
     * picks a status label by its position in the map's iteration order. The key picked here and
     * the count picked in the TABLE_CHANNEL_ELEMENTS_COUNT branch only line up if that order stays
     * the same between calls. Any table other than the three handled throws
     * UnsupportedOperationException.
     */
    @Override
    public List<Object[]> getValues(DatabaseTables table, DatabaseTables subTable, int subTableIndex) {
        List<Object[]> values = new ArrayList<Object[]>();
        switch (table) {
            case TABLE_CHANNEL_DATA:
            {
                // Copies the field into a local and makes the parent-slug decision once before
                // building the row.
                final ChannelId parentId = this.parentId;
                String parentSlug = null;
                if (parentId != null) {
                    final String tempParentSlug = parentId.getChannelSlug();
                    // A parent equal to the root channel name is stored as a null parent slug, so
                    // top-level channels have no parent in the table.
                    parentSlug = !isChannelParentSlug(tempParentSlug) ? tempParentSlug : null;
                }
                // Row layout: count row id, content source slug, channel slug, parent slug, user,
                // sync time. If the count row id has not been set yet, -1 goes in its place.
                values.add(new Object[] {
                    this.getForeignKey(DatabaseTables.TABLE_CHANNEL_ELEMENTS_COUNT, DatabaseTables.TABLE_CHANNEL_DATA, 0),
                    this.channelId.getContentSourceSlug(),
                    this.channelId.getChannelSlug(),
                    parentSlug,
                    this.channelId.getUserId(),
                    this.syncTime > 0 ? this.syncTime : 0
                });
                break;
            }
            case TABLE_CHANNEL_LABEL:
                if (elementCounts != null) {
                    // Only the counts object is checked for null; labels are then checked
                    // separately, and a missing map yields no row.
                    Map<String, ElementCounts> labels = elementCounts.getStatusLabelIdMap();
                    if (labels != null) {
                        final List<String> keys = new ArrayList<String>(labels.keySet());
                        // An index at or past the number of labels throws
                        // IndexOutOfBoundsException from the list.
                        String key = keys.get(subTableIndex);
                        if (key != null) {
                            // Row layout: channel data row id (stored at index 0), the label's own
                            // count row id (stored at subTableIndex), and the label text. For
                            // labels "a","b" in map order, index 1 gives "b" and the count id
                            // stored under index 1.
                            values.add(new Object[] {
                                this.getForeignKey(DatabaseTables.TABLE_CHANNEL_DATA, DatabaseTables.TABLE_CHANNEL_LABEL, 0),
                                this.getForeignKey(DatabaseTables.TABLE_CHANNEL_ELEMENTS_COUNT, DatabaseTables.TABLE_CHANNEL_LABEL, subTableIndex),
                                key
                            });
                        }
                    }
                }
                break;
            case TABLE_CHANNEL_ELEMENTS_COUNT:
                if (elementCounts != null) {
                    // subTable says which owner the count row is for: one label at subTableIndex,
                    // or the channel as a whole.
                    switch (subTable) {
                        case TABLE_CHANNEL_LABEL:
                            Map<String, ElementCounts> labels = elementCounts.getStatusLabelIdMap();
                            // Labels are copied to a list in the same iteration order used for
                            // keys in the TABLE_CHANNEL_LABEL branch, so one index names both a
                            // label and its counts.
                            final List<ElementCounts> values_ = new ArrayList<ElementCounts>(labels.values());
                            ElementCounts cnt = values_.get(subTableIndex);
                            values.add(fillValueFromElementsCount(cnt));
                            break;
                        case TABLE_CHANNEL_DATA:
                            values.add(fillValueFromElementsCount(elementCounts));
                            break;
                        default:
                            throw new UnsupportedOperationException();
                    }
                }
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return values;
    }
    
    @Override
    protected DatabaseTables getTableName() {
        return DatabaseTables.TABLE_CHANNEL_DATA;
    }
    
    /**
     * Records the row id stored for (table, subTable, index), creating the inner map and
     * collection on first use. An index of -1 selects a single-key collection; any other index a
     * multiple-key one sized from that first index. If the outer map was missing, the new
     * collection is put in and then found again by the lookup below, so the value is stored in
     * both paths.
     */
    @Override
    public void setForeignKey(DatabaseTables table, DatabaseTables subTable, int index, long value) {
        Map<DatabaseTables, ForeignKeyCollection> foreignKeys = foreignKeysValues.get(table);
        if (foreignKeys == null) {
            foreignKeys = new EnumMap<DatabaseTables, ForeignKeyCollection>(DatabaseTables.class);
            
            ForeignKeyCollection tempForeignKeys = index == -1 ? new SingleForeignKey() : new MultipleForeignKey(index);
            foreignKeys.put(subTable, tempForeignKeys);
            foreignKeysValues.put(table, foreignKeys);
        }
        ForeignKeyCollection fkCollection = foreignKeys.get(subTable);
        // Covers an inner map that already exists for this table but has no entry yet for this
        // subTable.
        if (fkCollection == null) {
            if (index == -1) {
                fkCollection = new SingleForeignKey();
            } else {
                fkCollection = new MultipleForeignKey(index);
            }
            foreignKeys.put(subTable, fkCollection);
        }
        fkCollection.put(value, index);
    }
    
    /**
     * Returns -1 when no key was recorded for the table or subTable; otherwise the collection
     * decides what the index returns.
     */
    @Override
    public long getForeignKey(DatabaseTables table, DatabaseTables subTable, int index) {
        long id = -1;
        final Map<DatabaseTables, ForeignKeyCollection> foreignKeys = foreignKeysValues.get(table);
        if (foreignKeys != null) {
            final ForeignKeyCollection fkCollection = foreignKeys.get(subTable);
            if (fkCollection != null) {
                id = fkCollection.get(index);
            }
        }
        return id;
    }
    
    /**
     * Row counts per table. Channel data and element counts each report one row whatever the
     * subTable. Labels report the number of existing status labels, or 0 when counts are null.
     */
    @Override
    public int getValuesSize(DatabaseTables table) {
        switch (table) {
            case TABLE_CHANNEL_DATA:
                return 1;
            case TABLE_CHANNEL_ELEMENTS_COUNT:
                return 1;
            case TABLE_CHANNEL_LABEL:
                return elementCounts != null ? elementCounts.getExistingStatusLabels().size() : 0;
            default:
                throw new UnsupportedOperationException();
        }
    }
    
    /**
     * Drops every stored foreign key, so getValues writes -1 for each reference until
     * setForeignKey is called again.
     */
    @Override
    public void clearDBInfo() {
        foreignKeysValues.clear();
    }
    
    /**
     * Builds column-keyed values for the data and count tables only; the label table throws
     * UnsupportedOperationException.
     */
    @Override
    @Deprecated
    public ContentValues toContentValues(DatabaseTables table) {
        ContentValues values = new ContentValues();
        switch (table) {
            case TABLE_CHANNEL_DATA:
            {
                final String slug = channelId.getChannelSlug();
                
                values.put(ChannelDataColumn.CONTENT_SOURCE_SLUG.column(), channelId.getContentSourceSlug());
                values.put(ChannelDataColumn.CHANNEL_SLUG.column(), slug);
                values.put(ChannelDataColumn.USER.column(), channelId.getUserId());
                // The parent slug is left out, not set to null, when there is no parent, its slug
                // is null, or it is the root name.
                if (parentId != null) {
                    final String parentSlug = parentId.getChannelSlug();
                    if (parentSlug != null && !isChannelParentSlug(parentSlug)) {
                        values.put(ChannelDataColumn.PARENT_SLUG.column(), parentSlug);
                    }
                }
                // The sync time is left out when it is not positive, so the row keeps whatever the
                // column already holds.
                if (syncTime > 0) {
                    values.put(ChannelDataColumn.SYNC_TIME.column(), syncTime);
                }
                break;
            }
            case TABLE_CHANNEL_ELEMENTS_COUNT:
            {
                // With null counts the result stays empty.
                if (elementCounts != null) {
                    values.put(ChannelElementsCountColumn.CHANNEL_COUNT.column(), elementCounts.getChannelCount());
                    values.put(ChannelElementsCountColumn.AUDIO_COUNT.column(), elementCounts.getAudioCount());
                    values.put(ChannelElementsCountColumn.VIDEO_COUNT.column(), elementCounts.getVideoCount());
                    values.put(ChannelElementsCountColumn.IMAGE_COUNT.column(), elementCounts.getImageCount());
                    values.put(ChannelElementsCountColumn.PDF_COUNT.column(), elementCounts.getPdfCount());
                    values.put(ChannelElementsCountColumn.WWW_COUNT.column(), elementCounts.getWwwCount());
                    values.put(ChannelElementsCountColumn.YOUTUBE_COUNT.column(), elementCounts.getYoutubeCount());
                    values.put(ChannelElementsCountColumn.INTERACTIVE_COUNT.column(), elementCounts.getInteractiveCount());
                    values.put(ChannelElementsCountColumn.MSWORD_COUNT.column(), elementCounts.getMsWordCount());
                    values.put(ChannelElementsCountColumn.MSPOWERPOINT_COUNT.column(), elementCounts.getMsPowerPointCount());
                    values.put(ChannelElementsCountColumn.MSEXCEL_COUNT.column(), elementCounts.getMsExcelCount());
                    values.put(ChannelElementsCountColumn.IBOOK_COUNT.column(), elementCounts.getIbookCount());
                    values.put(ChannelElementsCountColumn.KEYNOTE_COUNT.column(), elementCounts.getKeynoteCount());
                    values.put(ChannelElementsCountColumn.EXTERNAL_COUNT.column(), elementCounts.getExternalCount());
                }
                break;
            }
            default:
                throw new UnsupportedOperationException();
        }
        return values;
    }
    
    /**
     * True only when the slug equals the root parent channel name reported by the database
     * manager; a null slug is never equal to it, so it gives false.
     */
    private boolean isChannelParentSlug(String slug) {
        return this.databaseManager.getRootParentChannelName().equals(slug);
    }
    
    /**
     * Returns a shared instance; the helpers hold no per-query state, so one instance serves every
     * caller.
     */
    public static ChannelDataQueryHelper getChannelQuery() {
        return ChannelDataQueryHelper.INSTANCE;
    }
    
    public static ChildrenDataQueryHelper getChildrenQuery() {
        return ChildrenDataQueryHelper.INSTANCE;
    }
    
    /**
     * Channel data rows are matched by channel slug, source and user; label rows by channel id.
     * Other tables throw UnsupportedOperationException.
     */
    @Override
    public String getPrimaryWhereClause(DatabaseTables table) {
        switch (table) {
            case TABLE_CHANNEL_DATA:
                return PRIMARY_WHERE_CHANNEL_DATA;
            case TABLE_CHANNEL_LABEL:
                return PRIMARY_WHERE_CHANNEL_LABEL;
            default:
                throw new UnsupportedOperationException();
        }
    }
    
    @Override
    public String[] getPrimaryWhereArgs(DatabaseTables table) {
        switch (table) {
            case TABLE_CHANNEL_DATA:
                return new String[] {
                    channelId.getChannelSlug(),
                    channelId.getContentSourceSlug(),
                    channelId.getUserId()
                };
            default:
                throw new UnsupportedOperationException();
        }
    }
    
    /**
     * Selects the children of a channel: rows whose parent slug is that channel's slug, within the
     * same content source and user.
     */
    public static class ChildrenDataQueryHelper extends AbstractChannelDataQueryHelper {
        
        protected static final ChildrenDataQueryHelper INSTANCE = new ChildrenDataQueryHelper();
        
        @Override
        protected String getWhere() {
            // The first placeholder is the parent slug, so formatWhereArgs below puts the parent's
            // own channel slug first. For a channel with slug "x", the query returns rows whose
            // parent slug is "x".
            return ChannelDataColumn.PARENT_SLUG + "=? AND " + ChannelDataColumn.CONTENT_SOURCE_SLUG + "=? AND " + ChannelDataColumn.USER + "=?";
        }
        
        public static String[] formatWhereArgs(ChannelId id) {
            return formatWhereArgs(id.getChannelSlug(), id.getContentSourceSlug(), id.getUserId());
        }
        
        public static String[] formatWhereArgs(String channelSlug, String contentSourceSlug, String userId) {
            return new String[] { channelSlug, contentSourceSlug, userId };
        }
    }
    
    /**
     * Selects one channel by its primary key, using the same clause and argument order as the
     * entity's primary where clause.
     */
    public static class ChannelDataQueryHelper extends AbstractChannelDataQueryHelper {
        
        protected static final ChannelDataQueryHelper INSTANCE = new ChannelDataQueryHelper();
        
        @Override
        protected String getWhere() {
            return PRIMARY_WHERE_CHANNEL_DATA;
        }
        
        public static String[] formatWhereArgs(ChannelId id) {
            return formatWhereArgs(id.getChannelSlug(), id.getContentSourceSlug(), id.getUserId());
        }
        
        public static String[] formatWhereArgs(String channelSlug, String contentSourceSlug, String userId) {
            return new String[] { channelSlug, contentSourceSlug, userId };
        }
    }
    
    /**
     * Holds the shared SELECT and the row folding; subclasses supply only the WHERE clause, and
     * callers bind its arguments with the subclass's formatWhereArgs.
     */
    private static abstract class AbstractChannelDataQueryHelper implements IDatabaseManager.QueryHelper<ChannelEntityData> {
        
        protected abstract String getWhere();
        
        /**
         * parseCursorToList reads columns by ordinal(), so these constants must stay in exactly
         * the order in which getViewColumns selects its aliases. A new column has to go in at the
         * same position in both.
         */
        private static enum ChannelViewColumn {
            DATA_CONTENT_SOURCE_SLUG("dataSourceSlug"),
            DATA_CHANNEL_SLUG("dataChannelSlug"),
            DATA_PARENT_SLUG("dataParentSlug"),
            DATA_USER("dataUser"),
            DATA_SYNC_TIME("dataSyncTime"),
            DATA_CHANNEL_COUNT("dataChannelCount"),
            DATA_AUDIO_COUNT("dataAudioCount"),
            DATA_VIDEO_COUNT("dataVideoCount"),
            DATA_IMAGE_COUNT("dataImageCount"),
            DATA_WWW_COUNT("dataWwwCount"),
            DATA_PDF_COUNT("dataPdfCount"),
            DATA_YOUTUBE_COUNT("dataYoutubeCount"),
            DATA_INTERACTIVE_COUNT("dataInteractiveCount"),
            DATA_MSWORD_COUNT("dataMswordCount"),
            DATA_MSPOWERPOINT_COUNT("dataMspowerpointCount"),
            DATA_MSEXCEL_COUNT("dataMsexcelCount"),
            DATA_UNKNOWN_COUNT("dataUnknownCount"),
            DATA_IBOOK_COUNT("dataIbookCount"),
            DATA_KEYNOTE_COUNT("dataKeynoteCount"),
            DATA_EXTERNAL_COUNT("dataExternalCount"),
            LABEL_STR("labelStr"),
            LABEL_CHANNEL_COUNT("labelChannelCount"),
            LABEL_AUDIO_COUNT("labelAudioCount"),
            LABEL_VIDEO_COUNT("labelVideoCount"),
            LABEL_IMAGE_COUNT("labelImageCount"),
            LABEL_WWW_COUNT("labelWwwCount"),
            LABEL_PDF_COUNT("labelPdfCount"),
            LABEL_YOUTUBE_COUNT("labelYoutubeCount"),
            LABEL_INTERACTIVE_COUNT("labelInteractiveCount"),
            LABEL_MSWORD_COUNT("labelMswordCount"),
            LABEL_MSPOWERPOINT_COUNT("labelMspowerpointCount"),
            LABEL_MSEXCEL_COUNT("labelMsexcelCount"),
            LABEL_UNKNOWN_COUNT("labelUnknownCount"),
            LABEL_IBOOK_COUNT("labelIbookCount"),
            LABEL_KEYNOTE_COUNT("labelKeynoteCount"),
            LABEL_EXTERNAL_COUNT("labelExternalCount");
            
            /**
             * The alias used in the SELECT; toString returns it so it can be concatenated straight
             * into the query text.
             */
            private String columnName;
            
            private ChannelViewColumn(String columnName) {
                this.columnName = columnName;
            }
            
            @Override
            public String toString() {
                return columnName;
            }
        }
        
        /**
         * Selects data columns from alias data, the channel's counts from count, the label text
         * from label, and the label's counts from label_count. Each is given a ChannelViewColumn
         * alias, in enum order.
         */
        private static final String getViewColumns() {
            return "data." + ChannelDataColumn.CONTENT_SOURCE_SLUG.toString() + " as " + ChannelViewColumn.DATA_CONTENT_SOURCE_SLUG.toString() +
                ", data." + ChannelDataColumn.CHANNEL_SLUG.toString() + " as " + ChannelViewColumn.DATA_CHANNEL_SLUG.toString() +
                ", data." + ChannelDataColumn.PARENT_SLUG.toString() + " as " + ChannelViewColumn.DATA_PARENT_SLUG.toString() +
                ", data." + ChannelDataColumn.USER.toString() + " as " + ChannelViewColumn.DATA_USER.toString() +
                ", data." + ChannelDataColumn.SYNC_TIME.toString() + " as " + ChannelViewColumn.DATA_SYNC_TIME.toString() +
                ", count." + ChannelElementsCountColumn.CHANNEL_COUNT.toString() + " as " + ChannelViewColumn.DATA_CHANNEL_COUNT.toString() +
                ", count." + ChannelElementsCountColumn.AUDIO_COUNT.toString() + " as " + ChannelViewColumn.DATA_AUDIO_COUNT.toString() +
                ", count." + ChannelElementsCountColumn.VIDEO_COUNT.toString() + " as " + ChannelViewColumn.DATA_VIDEO_COUNT.toString() +
                ", count." + ChannelElementsCountColumn.IMAGE_COUNT.toString() + " as " + ChannelViewColumn.DATA_IMAGE_COUNT.toString() +
                ", count." + ChannelElementsCountColumn.WWW_COUNT.toString() + " as " + ChannelViewColumn.DATA_WWW_COUNT.toString() +
                ", count." + ChannelElementsCountColumn.PDF_COUNT.toString() + " as " + ChannelViewColumn.DATA_PDF_COUNT.toString() +
                ", count." + ChannelElementsCountColumn.YOUTUBE_COUNT.toString() + " as " + ChannelViewColumn.DATA_YOUTUBE_COUNT.toString() +
                ", count." + ChannelElementsCountColumn.INTERACTIVE_COUNT.toString() + " as " + ChannelViewColumn.DATA_INTERACTIVE_COUNT.toString() +
                ", count." + ChannelElementsCountColumn.MSWORD_COUNT.toString() + " as " + ChannelViewColumn.DATA_MSWORD_COUNT.toString() +
                ", count." + ChannelElementsCountColumn.MSPOWERPOINT_COUNT.toString() + " as " + ChannelViewColumn.DATA_MSPOWERPOINT_COUNT.toString() +
                ", count." + ChannelElementsCountColumn.MSEXCEL_COUNT.toString() + " as " + ChannelViewColumn.DATA_MSEXCEL_COUNT.toString() +
                ", count." + ChannelElementsCountColumn.UNKNOWN_COUNT.toString() + " as " + ChannelViewColumn.DATA_UNKNOWN_COUNT.toString() +
                ", count." + ChannelElementsCountColumn.IBOOK_COUNT.toString() + " as " + ChannelViewColumn.DATA_IBOOK_COUNT.toString() +
                ", count." + ChannelElementsCountColumn.KEYNOTE_COUNT.toString() + " as " + ChannelViewColumn.DATA_KEYNOTE_COUNT.toString() +
                ", count." + ChannelElementsCountColumn.EXTERNAL_COUNT.toString() + " as " + ChannelViewColumn.DATA_EXTERNAL_COUNT.toString() +
                ", label." + ChannelLabelColumn.LABEL.toString() + " as " + ChannelViewColumn.LABEL_STR.toString() +
                ", label_count." + ChannelElementsCountColumn.CHANNEL_COUNT.toString() + " as " + ChannelViewColumn.LABEL_CHANNEL_COUNT.toString() +
                ", label_count." + ChannelElementsCountColumn.AUDIO_COUNT.toString() + " as " + ChannelViewColumn.LABEL_AUDIO_COUNT.toString() +
                ", label_count." + ChannelElementsCountColumn.VIDEO_COUNT.toString() + " as " + ChannelViewColumn.LABEL_VIDEO_COUNT.toString() +
                ", label_count." + ChannelElementsCountColumn.IMAGE_COUNT.toString() + " as " + ChannelViewColumn.LABEL_IMAGE_COUNT.toString() +
                ", label_count." + ChannelElementsCountColumn.WWW_COUNT.toString() + " as " + ChannelViewColumn.LABEL_WWW_COUNT.toString() +
                ", label_count." + ChannelElementsCountColumn.PDF_COUNT.toString() + " as " + ChannelViewColumn.LABEL_PDF_COUNT.toString() +
                ", label_count." + ChannelElementsCountColumn.YOUTUBE_COUNT.toString() + " as " + ChannelViewColumn.LABEL_YOUTUBE_COUNT.toString() +
                ", label_count." + ChannelElementsCountColumn.INTERACTIVE_COUNT.toString() + " as " + ChannelViewColumn.LABEL_INTERACTIVE_COUNT.toString() +
                ", label_count." + ChannelElementsCountColumn.MSWORD_COUNT.toString() + " as " + ChannelViewColumn.LABEL_MSWORD_COUNT.toString() +
                ", label_count." + ChannelElementsCountColumn.MSPOWERPOINT_COUNT.toString() + " as " + ChannelViewColumn.LABEL_MSPOWERPOINT_COUNT.toString() +
                ", label_count." + ChannelElementsCountColumn.MSEXCEL_COUNT.toString() + " as " + ChannelViewColumn.LABEL_MSEXCEL_COUNT.toString() +
                ", label_count." + ChannelElementsCountColumn.UNKNOWN_COUNT.toString() + " as " + ChannelViewColumn.LABEL_UNKNOWN_COUNT.toString() +
                ", label_count." + ChannelElementsCountColumn.IBOOK_COUNT.toString() + " as " + ChannelViewColumn.LABEL_IBOOK_COUNT.toString() +
                ", label_count." + ChannelElementsCountColumn.KEYNOTE_COUNT.toString() + " as " + ChannelViewColumn.LABEL_KEYNOTE_COUNT.toString() +
                ", label_count." + ChannelElementsCountColumn.EXTERNAL_COUNT.toString() + " as " + ChannelViewColumn.LABEL_EXTERNAL_COUNT.toString();
        }
        
        /**
         * The LEFT JOINs keep a channel that has no count row or no labels; its joined columns
         * then come back null. A channel with several labels returns one row per label, which
         * parseCursorToList merges. orderBy and limit are added to the text as given.
         */
        @Override
        public String buildQueryString(String orderBy, String limit) {
            String query = "SELECT " + getViewColumns()
                    + " FROM " + DatabaseTables.TABLE_CHANNEL_DATA.getTableName() + " data"
                    + " LEFT JOIN " + DatabaseTables.TABLE_CHANNEL_ELEMENTS_COUNT.getTableName() + " count"
                    + " ON data.elCountId=count._ID"
                    + " LEFT JOIN " + DatabaseTables.TABLE_CHANNEL_LABEL.getTableName() + " label"
                    + " ON data._ID=label.channelId"
                    + " LEFT JOIN " + DatabaseTables.TABLE_CHANNEL_ELEMENTS_COUNT.getTableName() + " label_count"
                    + " ON label.elCountId=label_count._ID"
                    + " WHERE " + getWhere();
            if (orderBy != null) {
                query += " ORDER BY " + orderBy;
            }
            if (limit != null) {
                query += " LIMIT " + limit;
            }
            return query;
        }
        
        /**
         * Returns the first entity folded from the cursor and throws
         * CursorIndexOutOfBoundsException when there is none.
         */
        @Override
        public ChannelEntityData parseCursor(Cursor cursor) {
            final List<ChannelEntityData> result = parseCursorToList(cursor);
            if (result.isEmpty()) {
                throw new CursorIndexOutOfBoundsException(1, 0);
            }
            return result.get(0);
        }
        
        /**
         * Folds joined rows into one entity per distinct channel, keeping the order in which each
         * channel first appears. A null or empty cursor gives an empty list.
         */
        @Override
        public List<ChannelEntityData> parseCursorToList(Cursor cursor) {
            final List<ChannelEntityData> result = new ArrayList<ChannelEntityData>();
            if (cursor == null || cursor.getCount() == 0) {
                return result;
            }
            // Source, parent and user are read once from the first row and reused for every row.
            // Both WHERE clauses fix source and user, and the children query also fixes the
            // parent.
            cursor.moveToFirst();
            final String contentSourceSlug = cursor.getString(ChannelViewColumn.DATA_CONTENT_SOURCE_SLUG.ordinal());
            final String parentSlug = cursor.getString(ChannelViewColumn.DATA_PARENT_SLUG.ordinal());
            final String user = cursor.getString(ChannelViewColumn.DATA_USER.ordinal());
            do {
                final String channelSlug = cursor.getString(ChannelViewColumn.DATA_CHANNEL_SLUG.ordinal());
                ElementCounts elementCount;
                // A fresh entity is built for each row only to be looked up by equals; it is
                // replaced if one for this channel is already in the list.
                ChannelEntityData channelData = new ChannelEntityData(ChannelId.make(channelSlug, contentSourceSlug, user), parentSlug);
                final int dataIndex = result.indexOf(channelData);
                if (dataIndex != -1) {
                    channelData = result.get(dataIndex);
                } else {
                    // Only the first row of a channel fills its own counts and sync time; later
                    // rows for it carry the same data columns and only add labels.
                    elementCount = new ElementCounts();
                    elementCount.setChannelCount(cursor.getInt(ChannelViewColumn.DATA_CHANNEL_COUNT.ordinal()));
                    elementCount.setAudioCount(cursor.getInt(ChannelViewColumn.DATA_AUDIO_COUNT.ordinal()));
                    elementCount.setVideoCount(cursor.getInt(ChannelViewColumn.DATA_VIDEO_COUNT.ordinal()));
                    elementCount.setImageCount(cursor.getInt(ChannelViewColumn.DATA_IMAGE_COUNT.ordinal()));
                    elementCount.setPdfCount(cursor.getInt(ChannelViewColumn.DATA_PDF_COUNT.ordinal()));
                    elementCount.setWwwCount(cursor.getInt(ChannelViewColumn.DATA_WWW_COUNT.ordinal()));
                    elementCount.setYoutubeCount(cursor.getInt(ChannelViewColumn.DATA_YOUTUBE_COUNT.ordinal()));
                    elementCount.setInteractiveCount(cursor.getInt(ChannelViewColumn.DATA_INTERACTIVE_COUNT.ordinal()));
                    elementCount.setMsWordCount(cursor.getInt(ChannelViewColumn.DATA_MSWORD_COUNT.ordinal()));
                    elementCount.setMsPowerPointCount(cursor.getInt(ChannelViewColumn.DATA_MSPOWERPOINT_COUNT.ordinal()));
                    elementCount.setMsExcelCount(cursor.getInt(ChannelViewColumn.DATA_MSEXCEL_COUNT.ordinal()));
                    elementCount.setIbookCount(cursor.getInt(ChannelViewColumn.DATA_IBOOK_COUNT.ordinal()));
                    elementCount.setKeynoteCount(cursor.getInt(ChannelViewColumn.DATA_KEYNOTE_COUNT.ordinal()));
                    elementCount.setExternalCount(cursor.getInt(ChannelViewColumn.DATA_EXTERNAL_COUNT.ordinal()));
                    
                    channelData.setElementCounts(elementCount);
                    channelData.setSyncTime(cursor.getLong(ChannelViewColumn.DATA_SYNC_TIME.ordinal()));
                    result.add(channelData);
                }
                // A null label means the LEFT JOIN found no label for this row, so no label counts
                // are added.
                final String statusLabel = cursor.getString(ChannelViewColumn.LABEL_STR.ordinal());
                if (statusLabel != null) {
                    elementCount = channelData.getElementCounts();
                    final ElementCounts labelElementCount = new ElementCounts();
                    labelElementCount.setChannelCount(cursor.getInt(ChannelViewColumn.LABEL_CHANNEL_COUNT.ordinal()));
                    labelElementCount.setAudioCount(cursor.getInt(ChannelViewColumn.LABEL_AUDIO_COUNT.ordinal()));
                    labelElementCount.setVideoCount(cursor.getInt(ChannelViewColumn.LABEL_VIDEO_COUNT.ordinal()));
                    labelElementCount.setImageCount(cursor.getInt(ChannelViewColumn.LABEL_IMAGE_COUNT.ordinal()));
                    labelElementCount.setPdfCount(cursor.getInt(ChannelViewColumn.LABEL_PDF_COUNT.ordinal()));
                    labelElementCount.setWwwCount(cursor.getInt(ChannelViewColumn.LABEL_WWW_COUNT.ordinal()));
                    labelElementCount.setYoutubeCount(cursor.getInt(ChannelViewColumn.LABEL_YOUTUBE_COUNT.ordinal()));
                    labelElementCount.setInteractiveCount(cursor.getInt(ChannelViewColumn.LABEL_INTERACTIVE_COUNT.ordinal()));
                    labelElementCount.setMsWordCount(cursor.getInt(ChannelViewColumn.LABEL_MSWORD_COUNT.ordinal()));
                    labelElementCount.setMsPowerPointCount(cursor.getInt(ChannelViewColumn.LABEL_MSPOWERPOINT_COUNT.ordinal()));
                    labelElementCount.setMsExcelCount(cursor.getInt(ChannelViewColumn.LABEL_MSEXCEL_COUNT.ordinal()));
                    labelElementCount.setIbookCount(cursor.getInt(ChannelViewColumn.LABEL_IBOOK_COUNT.ordinal()));
                    labelElementCount.setKeynoteCount(cursor.getInt(ChannelViewColumn.LABEL_KEYNOTE_COUNT.ordinal()));
                    labelElementCount.setExternalCount(cursor.getInt(ChannelViewColumn.LABEL_EXTERNAL_COUNT.ordinal()));
                    // Each labelled row adds its label to the channel's counts. For example,
                    // channel X with labels "a" and "b" comes in as two rows. The first row
                    // creates X and adds "a"; the second finds X at index 0 and adds "b".
                    elementCount.addStatusLabel(statusLabel, labelElementCount);
                }
            } while (cursor.moveToNext());
            return result;
        }
    }
}
