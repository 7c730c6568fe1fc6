/*
 * Holds the device settings of one content source as a database entity, with the content source
 * slug as its only key. DeviceSettingsQueryHelper.parseCursor reads a row into a new instance.
 * toContentValues (by column name) and getValues (by position) turn the fields back into column
 * values. Status label colours sit in a map keyed by a normalised label id and are stored as one
 * string through serializeStatusLabels and deserializeStatusLabels. New-banner values are read and
 * written only when their show flag is set; otherwise newBannersSettings stays null and its
 * getters return defaults.
 */
package com.zenveria.android.pieces;

import android.content.ContentValues;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.column.DeviceSettingsColumn;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.database.retriever.Entity;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.WatermarkSettings;
import com.zenveria.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * One instance maps to one row of TABLE_DEVICE_SETTINGS. Every table-dispatching override either
 * accepts only that table or throws.
 */
public class DeviceSettings extends Entity<DeviceSettings> {
    /**
     * Key that getStatusLabelId gives to a null or empty label, so such labels share one map
     * entry.
     */
    public static final String EMPTY_STATUS_LABEL_ID = "[NONE]";
    /**
     * Map key read by getStatusLabelColor when the caller asks for a fallback and the label itself
     * has no colour.
     */
    public static final String DEFAULT_STATUS_LABEL_ID = "[DEFAULT]";

    /**
     * Value bound to the single placeholder of PRIMARY_WHERE. It is final, so a row's key cannot
     * change after construction.
     */
    private final String contentSourceSlug;
    private int topBarTextColor;
    /**
     * New instances start with this on, while parseCursor overwrites it from the row.
     */
    private boolean topBannerChannelTitleOn = true;
    private boolean promptForCustomSource;
    private boolean addContentSourceMethodAtRoot;
    private boolean autoPreloadImages;
    private boolean autoPreloadMedia;
    private boolean autoPreloadDocuments;
    /**
     * Null stands for a NULL DEFAULT_BROWSE_MODEL column, and toContentValues leaves the column
     * out in that case.
     */
    private BrowseModel defaultBrowseModel;
    /**
     * Stays null until putStatusLabelColor or a non-empty stored string fills it. Keys are already
     * normalised by getStatusLabelId.
     */
    private Map<String, Integer> statusLabelColorById;
    private String secondScreenScreensaverUrl;
    private String imagesBaseUrl;
    private WatermarkSettings watermark;
    private String termsOfUseUrl;
    private long syncTime;
    private String loginText;

    private boolean showSyncStatus;
    private NotificationType notificationType = NotificationType.NONE;
    private boolean showCollections;
    /**
     * Null means no banner values, and a non-null value with show false is handled the same way
     * when persisting.
     */
    private NewBannersSettings newBannersSettings;
    private String androidNotifyUpgradeIfVersionLessThan;
    private boolean showRichAnnotations;
    private long cellularDownloadMaxSize;
    private String notesRevisionId;

    public DeviceSettings(String contentSourceSlug) {
        this.contentSourceSlug = contentSourceSlug;
    }

    /**
     * Example: "urgent" becomes "URGENT", and both null and "" become "[NONE]". Locale.US keeps
     * the upper-casing the same whatever the device locale is, which matters for letters such as
     * 'i'.
     */
    public static String getStatusLabelId(String statusLabel) {
        return statusLabel == null || statusLabel.isEmpty() ? EMPTY_STATUS_LABEL_ID
                : statusLabel.toUpperCase(Locale.US);
    }

    /**
     * Stateless reader shared through INSTANCE and getQueryHelper. It builds the select for one
     * slug and turns the resulting row into a DeviceSettings.
     */
    public static class DeviceSettingsQueryHelper implements IDatabaseManager.QueryHelper<DeviceSettings> {
        protected static final DeviceSettingsQueryHelper INSTANCE = new DeviceSettingsQueryHelper();

        /**
         * Projection built from the same enum whose index() values parseCursor uses to pick each
         * column from the row.
         */
        private static final String[] COLUMNS = Utils.getColumnNames(DeviceSettingsColumn.values());
        /**
         * Prebuilt form of the common query (no sort, no limit), so that case skips rebuilding the
         * string on every call.
         */
        private static final String SIMPLE_SQL = SQLiteQueryBuilder.buildQueryString(false,
            DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(), COLUMNS, PRIMARY_WHERE, null, null, null, null);

        @Override
        public String buildQueryString(String sortKey, String limit) {
            // Either form keeps PRIMARY_WHERE, so callers must still pass one where argument, for
            // example from formatWhereArgs.
            return (sortKey == null && limit == null) ? SIMPLE_SQL : SQLiteQueryBuilder.buildQueryString(false,
                DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(), COLUMNS, PRIMARY_WHERE, null, null, sortKey, limit);
        }

        @Override
        public DeviceSettings parseCursor(Cursor c) {
            // The slug is read first because the constructor needs it. The other fields are then
            // set directly on the new object.
            String contentSourceSlug = c.getString(DeviceSettingsColumn.CONTENT_SOURCE_SLUG.index());
            DeviceSettings result = new DeviceSettings(contentSourceSlug);
            result.syncTime = c.getLong(DeviceSettingsColumn.SYNC_TIME.index());
            result.topBarTextColor = c.getInt(DeviceSettingsColumn.TOP_BAR_TEXT_COLOR.index());
            // Booleans are stored as integers, and any positive value counts as true.
            result.topBannerChannelTitleOn = c.getInt(DeviceSettingsColumn.TOP_BANNER_CHANNEL_TITLE_ON.index()) > 0;
            result.autoPreloadImages = (c.getInt(DeviceSettingsColumn.AUTO_PRELOAD_IMAGES.index())>0);
            result.autoPreloadMedia = (c.getInt(DeviceSettingsColumn.AUTO_PRELOAD_MEDIA.index())>0);
            result.autoPreloadDocuments = (c.getInt(DeviceSettingsColumn.AUTO_PRELOAD_PDF.index())>0);
            result.promptForCustomSource = (c.getInt(DeviceSettingsColumn.PROMPT_FOR_CUSTOM_SOURCE.index())>0);
            result.addContentSourceMethodAtRoot = (c.getInt(DeviceSettingsColumn.ADD_CONTENT_SOURCE_METHOD_AT_ROOT.index())>0);
            // An empty or null column gives a null map, matching the "" that serializeStatusLabels
            // writes for a null map.
            result.statusLabelColorById = deserializeStatusLabels(
                c.getString(DeviceSettingsColumn.STATUS_LABEL_COLORS.index()));
            result.loginText = c.getString(DeviceSettingsColumn.LOGIN_TEXT.index());
            result.secondScreenScreensaverUrl = c.getString(DeviceSettingsColumn.SCREENSAVER_URL.index());
            // getInt on a NULL column yields 0, so the NULL check keeps "no model" distinct from
            // the model whose id is 0.
            if (c.isNull(DeviceSettingsColumn.DEFAULT_BROWSE_MODEL.index()))
                result.defaultBrowseModel = null;
            else
                result.defaultBrowseModel =
                    BrowseModel.valueOf(c.getInt(DeviceSettingsColumn.DEFAULT_BROWSE_MODEL.index()), null);
            // The column is NULL when toContentValues had no watermark to write.
            result.watermark = WatermarkSettings.deserialize(c.getString(DeviceSettingsColumn.WATERMARK.index()));
            result.termsOfUseUrl = c.getString(DeviceSettingsColumn.TERMS_OF_USE_URL.index());
            result.imagesBaseUrl = c.getString(DeviceSettingsColumn.IMAGES_BASE_URL.index());
            result.showSyncStatus = c.getInt(DeviceSettingsColumn.SHOW_SYNC_STATUS.index()) > 0;
            // Unknown codes fall back to NONE inside getInstance.
            result.notificationType = NotificationType.getInstance(c.getInt(DeviceSettingsColumn.NOTIFICATION.index()));
            result.showCollections = c.getInt(DeviceSettingsColumn.SHOW_COLLECTIONS.index()) > 0;
            // The four banner columns are read only when this flag is set. Otherwise
            // newBannersSettings keeps its null default and the banner getters return 0 or "".
            boolean shouldShowNewBanners = c.getInt(DeviceSettingsColumn.SHOW_NEW_BANNERS.index()) > 0;
            if (shouldShowNewBanners) {
                result.setNewBannersSettings(NewBannersSettings.createNewBannersSettings().setShow(true)
                    .setActiveForDays(c.getInt(DeviceSettingsColumn.NEW_BANNERS_ACTIVE_DAYS.index()))
                    .setTextColor(c.getInt(DeviceSettingsColumn.NEW_BANNERS_TEXT_COLOR.index()))
                    .setBackgroundColor((c.getInt(DeviceSettingsColumn.NEW_BANNERS_BACKGROUND.index())))
                    .setText(c.getString(DeviceSettingsColumn.NEW_BANNERS_TEXT.index())));
            }
            result.androidNotifyUpgradeIfVersionLessThan =
                c.getString(DeviceSettingsColumn.ANDROID_NOTIFY_UPGRADE_IF_VERSION_LESS_THAN.index());
            result.showRichAnnotations = c.getInt(DeviceSettingsColumn.SHOW_RICH_ANNOTATIONS.index()) > 0;
            result.cellularDownloadMaxSize = c.getLong(DeviceSettingsColumn.CELLULAR_DOWNLOAD_MAX_SIZE.index());
            result.notesRevisionId = c.getString(DeviceSettingsColumn.NOTES_REVISION_ID.index());
            return result;
        }

        @Override
        public List<DeviceSettings> parseCursorToList(Cursor c) {
            // The helper supports only single-row reads, so each row has to go through
            // parseCursor.
            throw new UnsupportedOperationException();
        }

        /**
         * One element, matching the single "?" in PRIMARY_WHERE.
         */
        public static String[] formatWhereArgs(String contentSourceSlug) {
            return new String[] { contentSourceSlug };
        }
    }

    /**
     * Writes each entry as encoded key, ':', lower-case hex colour, ';'. Example:
     * {"URGENT"=-65536} gives the encoded key followed by ":ffff0000;". Negative ints come out as
     * their eight-digit two's-complement hex. Entry order follows the map's iteration order, and a
     * null map gives "".
     */
    public static String serializeStatusLabels(Map<String, Integer> statusLabels) {
        if (statusLabels == null) return "";
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, Integer> entry : statusLabels.entrySet()) {
            Utils.encodeString(entry.getKey(), result);
            String value = Integer.toHexString(entry.getValue());
            result.append(':').append(value).append(';');
        }
        return result.toString();
    }

    /**
     * Reverses serializeStatusLabels. The hex is parsed as a long and cast to int, so "ffff0000"
     * becomes -65536, whereas Integer.parseInt would reject it as out of range. If a key appears
     * twice, the later entry wins.
     */
    public static Map<String, Integer> deserializeStatusLabels(String statusLabels) {
        if (statusLabels == null || statusLabels.length() == 0) return null;
        // split drops trailing empty strings, so input made only of separators (for example ";")
        // gives an empty array and the method returns null.
        String[] lines = statusLabels.split(";");
        if (lines.length <= 0) return null;
        Map<String, Integer> result = new HashMap<String, Integer>();
        for (String line : lines) {
            try {
                if (line.length() > 0) {
                    // Extra ':' pieces after the second are ignored. A line with no ':' throws on
                    // kvp[1], and the catch below logs it.
                    String[] kvp = line.split(":");
                    String key = Utils.decodeString(kvp[0]);
                    String strValue = kvp[1];
                    int value = (int) Long.parseLong(strValue, 16);
                    result.put(key, value);
                }
            } catch (RuntimeException e) {
                Logger.getLogger().e(e);
            }
        }
        return result;
    }

    /**
     * Returns the shared helper, which holds no per-call state.
     */
    public static DeviceSettingsQueryHelper getQueryHelper() {
        return DeviceSettingsQueryHelper.INSTANCE;
    }

    /**
     * Column-named form of the row. Unlike getValues, it leaves keys out instead of writing nulls
     * for a missing browse model or hidden banners. When a key is absent, an insert uses the
     * column default and an update keeps the stored value.
     */
    @Override
    @Deprecated
    public ContentValues toContentValues(DatabaseTables table) {
        final ContentValues result = new ContentValues();
        result.put(DeviceSettingsColumn.CONTENT_SOURCE_SLUG.column(), contentSourceSlug);
        result.put(DeviceSettingsColumn.SYNC_TIME.column(), syncTime);
        result.put(DeviceSettingsColumn.TOP_BAR_TEXT_COLOR.column(), topBarTextColor);
        result.put(DeviceSettingsColumn.TOP_BANNER_CHANNEL_TITLE_ON.column(), topBannerChannelTitleOn);
        result.put(DeviceSettingsColumn.AUTO_PRELOAD_IMAGES.column(), autoPreloadImages);
        result.put(DeviceSettingsColumn.AUTO_PRELOAD_MEDIA.column(), autoPreloadMedia);
        result.put(DeviceSettingsColumn.AUTO_PRELOAD_PDF.column(), autoPreloadDocuments);
        result.put(DeviceSettingsColumn.PROMPT_FOR_CUSTOM_SOURCE.column(), promptForCustomSource);
        result.put(DeviceSettingsColumn.ADD_CONTENT_SOURCE_METHOD_AT_ROOT.column(), addContentSourceMethodAtRoot);
        result.put(DeviceSettingsColumn.STATUS_LABEL_COLORS.column(), serializeStatusLabels(statusLabelColorById));
        result.put(DeviceSettingsColumn.LOGIN_TEXT.column(), loginText);
        result.put(DeviceSettingsColumn.SCREENSAVER_URL.column(), secondScreenScreensaverUrl);
        if (defaultBrowseModel != null)
            result.put(DeviceSettingsColumn.DEFAULT_BROWSE_MODEL.column(), defaultBrowseModel.getIntegerId());
        // The watermark is written as an explicit null, so a cleared watermark also clears the
        // stored column.
        if (watermark != null)
            result.put(DeviceSettingsColumn.WATERMARK.column(), watermark.serializeToString());
        else
            result.put(DeviceSettingsColumn.WATERMARK.column(), (String) null);
        result.put(DeviceSettingsColumn.TERMS_OF_USE_URL.column(), termsOfUseUrl);
        result.put(DeviceSettingsColumn.IMAGES_BASE_URL.column(), imagesBaseUrl);
        result.put(DeviceSettingsColumn.SHOW_SYNC_STATUS.column(), showSyncStatus);
        result.put(DeviceSettingsColumn.NOTIFICATION.column(), notificationType.code());
        result.put(DeviceSettingsColumn.SHOW_COLLECTIONS.column(), showCollections);
        // Banner columns are written only when shouldShowNewBanners holds, so a settings object
        // with show false is not persisted.
        if (shouldShowNewBanners()) {
            result.put(DeviceSettingsColumn.SHOW_NEW_BANNERS.column(), true);
            result.put(DeviceSettingsColumn.NEW_BANNERS_TEXT.column(), newBannersSettings.text);
            result.put(DeviceSettingsColumn.NEW_BANNERS_ACTIVE_DAYS.column(), newBannersSettings.activeForDays);
            result.put(DeviceSettingsColumn.NEW_BANNERS_TEXT_COLOR.column(), newBannersSettings.textColor);
            result.put(DeviceSettingsColumn.NEW_BANNERS_BACKGROUND.column(), newBannersSettings.backgroundColor);
        }
        result.put(DeviceSettingsColumn.ANDROID_NOTIFY_UPGRADE_IF_VERSION_LESS_THAN.column(),
            androidNotifyUpgradeIfVersionLessThan);
        result.put(DeviceSettingsColumn.SHOW_RICH_ANNOTATIONS.column(), showRichAnnotations);
        result.put(DeviceSettingsColumn.CELLULAR_DOWNLOAD_MAX_SIZE.column(), cellularDownloadMaxSize);
        result.put(DeviceSettingsColumn.NOTES_REVISION_ID.column(), notesRevisionId);
        return result;
    }

    public boolean isAutoPreloadImages() {
        return autoPreloadImages;
    }

    public void setAutoPreloadImages(boolean autoPreloadImages) {
        this.autoPreloadImages = autoPreloadImages;
    }

    public boolean isAutoPreloadMedia() {
        return autoPreloadMedia;
    }

    public void setAutoPreloadMedia(boolean autoPreloadMedia) {
        this.autoPreloadMedia = autoPreloadMedia;
    }

    public boolean isAutoPreloadDocuments() {
        return autoPreloadDocuments;
    }

    public void setAutoPreloadDocuments(boolean autoPreloadDocuments) {
        this.autoPreloadDocuments = autoPreloadDocuments;
    }

    public int getTopBarTextColor() {
        return topBarTextColor;
    }

    public void setTopBarTextColor(int topBarTextColor) {
        this.topBarTextColor = topBarTextColor;
    }

    public boolean isTopBannerChannelTitleOn() {
        return topBannerChannelTitleOn;
    }

    public void setTopBannerChannelTitleOn(boolean topBannerChannelTitleOn) {
        this.topBannerChannelTitleOn = topBannerChannelTitleOn;
    }

    public boolean isPromptForCustomSource() {
        return promptForCustomSource;
    }

    public void setPromptForCustomSource(boolean promptForCustomSource) {
        this.promptForCustomSource = promptForCustomSource;
    }

    public boolean isAddContentSourceMethodAtRoot() {
        return addContentSourceMethodAtRoot;
    }

    public void setAddContentSourceMethodAtRoot(boolean addContentSourceMethodAtRoot) {
        this.addContentSourceMethodAtRoot = addContentSourceMethodAtRoot;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    /**
     * Looks up the normalised label, then the "[DEFAULT]" entry if allowed, and otherwise returns
     * 0. Example with map {URGENT=red, [DEFAULT]=grey}: ("urgent", true) gives red, ("other",
     * true) gives grey, ("other", false) gives 0. A null label skips the first lookup, while ""
     * looks up "[NONE]".
     */
    public int getStatusLabelColor(String statusLabel, boolean fallbackToDefault) {
        if (statusLabelColorById != null) {
            Integer result = statusLabel == null ? null :
                statusLabelColorById.get(getStatusLabelId(statusLabel));
            if (result == null && fallbackToDefault) result = statusLabelColorById.get(DEFAULT_STATUS_LABEL_ID);
            if (result != null) return result;
        }
        return 0;
    }

    public BrowseModel getDefaultBrowseModel() {
        return defaultBrowseModel;
    }

    public void setDefaultBrowseModel(BrowseModel defaultBrowseModel) {
        this.defaultBrowseModel = defaultBrowseModel;
    }

    public String getContentSourceSlug() {
        return contentSourceSlug;
    }

    /**
     * Creates the map on first use. Labels that differ only in case share one entry, and an
     * existing colour is replaced.
     */
    public void putStatusLabelColor(String statusLabel, int color) {
        if (statusLabelColorById == null) statusLabelColorById = new HashMap<String, Integer>();
        statusLabelColorById.put(getStatusLabelId(statusLabel), color);
    }

    public String getSecondScreenScreensaverUrl() {
        return secondScreenScreensaverUrl;
    }

    public void setSecondScreenScreensaverUrl(String secondScreenScreensaverUrl) {
        this.secondScreenScreensaverUrl = secondScreenScreensaverUrl;
    }

    public String getImagesBaseUrl() {
        return imagesBaseUrl;
    }

    public void setImagesBaseUrl(String imagesBaseUrl) {
        this.imagesBaseUrl = imagesBaseUrl;
    }

    public WatermarkSettings getWatermark() {
        return watermark;
    }

    public void setWatermark(WatermarkSettings watermark) {
        this.watermark = watermark;
    }

    /**
     * Only the device settings table has a key here; any other table throws.
     */
    @Override
    public String getPrimaryWhereClause(DatabaseTables table) {
        switch (table) {
        case TABLE_DEVICE_SETTINGS:
            return PRIMARY_WHERE;
        default:
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The entity always yields exactly one row of values for its table.
     */
    @Override
    public int getValuesSize(DatabaseTables table) {
        switch (table) {
        case TABLE_DEVICE_SETTINGS:
            return 1;
        default:
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Positional row of 28 values whose slot order is fixed here and differs from the column-named
     * order in toContentValues. For example, loginText is at slot 8. Changing a slot means
     * changing whatever binds this array.
     */
    @Override
    public List<Object[]> getValues(DatabaseTables table, DatabaseTables otherTable, int relationId) {
        final List<Object[]> result = new ArrayList<Object[]>(28);
        final Object[] item = new Object[28];
        item[0] = contentSourceSlug;
        item[1] = syncTime;
        item[2] = topBarTextColor;
        item[3] = topBannerChannelTitleOn;
        item[4] = autoPreloadImages;
        item[5] = autoPreloadMedia;
        item[6] = autoPreloadDocuments;
        item[7] = promptForCustomSource;
        item[8] = loginText;
        item[9] = secondScreenScreensaverUrl;
        item[10] = addContentSourceMethodAtRoot;
        item[11] = serializeStatusLabels(statusLabelColorById);
        item[12] = imagesBaseUrl;
        // Optional values become null slots here, whereas toContentValues omits the browse model
        // key.
        item[13] = defaultBrowseModel != null ? defaultBrowseModel.getIntegerId() : null;
        item[14] = watermark != null ? watermark.serializeToString() : null;
        item[15] = termsOfUseUrl;
        item[16] = showSyncStatus;
        // Same number that code() returns and that NotificationType.getInstance maps back.
        item[17] = notificationType.value;
        item[18] = showCollections;
        item[19] = shouldShowNewBanners();
        // When banners are not shown, their four slots are null but slot 19 is still false.
        item[20] = shouldShowNewBanners() ? newBannersSettings.activeForDays : null;
        item[21] = shouldShowNewBanners() ? newBannersSettings.text : null;
        item[22] = shouldShowNewBanners() ? newBannersSettings.textColor : null;
        item[23] = shouldShowNewBanners() ? newBannersSettings.backgroundColor : null;
        item[24] = androidNotifyUpgradeIfVersionLessThan;
        item[25] = showRichAnnotations;
        item[26] = cellularDownloadMaxSize;
        item[27] = notesRevisionId;
        result.add(item);
        return result;
    }

    @Override
    protected DatabaseTables getTableName() {
        return DatabaseTables.TABLE_DEVICE_SETTINGS;
    }

    public String getTermsOfUseUrl() {
        return termsOfUseUrl;
    }

    public void setTermsOfUseUrl(String termsOfUseUrl) {
        this.termsOfUseUrl = termsOfUseUrl;
    }

    /**
     * The entity has no foreign-key relations, so the key lookup is refused.
     */
    @Override
    public long getForeignKey(DatabaseTables table, DatabaseTables otherTable, int relationId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Same single-slug array as formatWhereArgs, matching PRIMARY_WHERE.
     */
    @Override
    public String[] getPrimaryWhereArgs(DatabaseTables table) {
        switch (table) {
        case TABLE_DEVICE_SETTINGS:
            return new String[] { contentSourceSlug };
        default:
            throw new UnsupportedOperationException();
        }
    }

    public String getLoginText() {
        return loginText;
    }

    public void setLoginText(String loginText) {
        this.loginText = loginText;
    }

    /**
     * Intentionally empty, since no relation sets a key on this entity.
     */
    @Override
    public void setForeignKey(DatabaseTables table, DatabaseTables otherTable, int relationId, long key) {
    }

    /**
     * Covers only the core fields. Notification, sync-status, collections, banner, upgrade,
     * annotation and notes values are not printed.
     */
    @Override
    public String toString() {
        return "DeviceSettings[contentSourceSlug=" + contentSourceSlug + ",topBarTextColor=" + topBarTextColor +
            ",topBannerChannelTitleOn=" + topBannerChannelTitleOn + ",promptForCustomSource=" + promptForCustomSource +
            ",addContentSourceMethodAtRoot=" + addContentSourceMethodAtRoot + ",autoPreloadImages=" +
            autoPreloadImages + ",autoPreloadMedia=" + autoPreloadMedia + ",autoPreloadDocuments=" +
            autoPreloadDocuments + ",defaultBrowseModel=" + defaultBrowseModel + ",statusLabelColorById=" +
            statusLabelColorById + ",watermark=" + watermark + ",termsOfUseUrl=" + termsOfUseUrl + ",imagesBaseUrl=" +
            imagesBaseUrl + ",syncTime=" + syncTime + ",loginText=" + loginText + ",cellularDownloadMaxSize=" +
            cellularDownloadMaxSize + "]";
    }

    public boolean isShowSyncStatus() {
        return showSyncStatus;
    }

    public void setShowSyncStatus(boolean showSyncStatus) {
        this.showSyncStatus = showSyncStatus;
    }

    public boolean showCollections() {
        return showCollections;
    }

    public void setShowCollections(boolean showCollections) {
        this.showCollections = showCollections;
    }

    /**
     * Needs both a settings object and its show flag. An object with show false counts as no
     * banners for display and persistence.
     */
    public boolean shouldShowNewBanners() {
        return newBannersSettings != null && newBannersSettings.show;
    }

    /**
     * Returns 0 only when no settings object exists. An object whose show is false still returns
     * its own count.
     */
    public int getNewBannersActiveDaysCount() {
        return newBannersSettings == null ? 0 : newBannersSettings.activeForDays;
    }

    /**
     * Returns "" only when no settings object exists. A present object may still return a null
     * text.
     */
    public String getNewBannersText() {
        return newBannersSettings == null ? "" : newBannersSettings.text;
    }

    public int getNewBannersTextColor() {
        return newBannersSettings == null ? 0 : newBannersSettings.textColor;
    }

    public int getNewBannersBackgroundColor() {
        return newBannersSettings == null ? 0 : newBannersSettings.backgroundColor;
    }

    public void setNewBannersSettings(NewBannersSettings newBannersSettings) {
        this.newBannersSettings = newBannersSettings;
    }

    public String getAndroidNotifyUpgradeIfVersionLessThan() {
        return androidNotifyUpgradeIfVersionLessThan;
    }

    public void setAndroidNotifyUpgradeIfVersionLessThan(String androidNotifyUpgradeIfVersionLessThan) {
        this.androidNotifyUpgradeIfVersionLessThan = androidNotifyUpgradeIfVersionLessThan;
    }

    public boolean isShowRichAnnotations() {
        return showRichAnnotations;
    }

    public void setShowRichAnnotations(boolean showRichAnnotations) {
        this.showRichAnnotations = showRichAnnotations;
    }

    public long getCellularDownloadMaxSize() {
        return cellularDownloadMaxSize;
    }

    public void setCellularDownloadMaxSize(long cellularDownloadMaxSize) {
        this.cellularDownloadMaxSize = cellularDownloadMaxSize;
    }

    public String getNotesRevisionId() {
        return notesRevisionId;
    }

    public void setNotesRevisionId(String notesRevisionId) {
        this.notesRevisionId = notesRevisionId;
    }

    /**
     * Codes persisted in the NOTIFICATION column. getInstance maps any unknown code, for example
     * 7, to NONE.
     */
    public enum NotificationType {
        NONE(0),
        EMAIL(1),
        PUSH(2);

        private final int value;

        NotificationType(int value) {
            this.value = value;
        }

        public static NotificationType getInstance(int value) {
            if (value == NONE.value) return NONE;
            if (value == EMAIL.value) return EMAIL;
            if (value == PUSH.value) return PUSH;
            return NONE;
        }

        public int code() {
            return value;
        }
    }

    /**
     * Built from the column constant's string form plus "=?". It gives one placeholder, which
     * getPrimaryWhereArgs and formatWhereArgs fill with the slug.
     */
    static final String PRIMARY_WHERE = DeviceSettingsColumn.CONTENT_SOURCE_SLUG + "=?";

    /**
     * Fluent holder for the banner values. Each setter returns this so that parseCursor can chain
     * them.
     */
    public static class NewBannersSettings {
        private boolean show;
        private int activeForDays;
        private String text;
        private int textColor;
        private int backgroundColor;

        /**
         * Fresh instance with show false, so it counts as hidden until setShow(true) is called.
         */
        public static NewBannersSettings createNewBannersSettings() {
            return new NewBannersSettings();
        }

        public NewBannersSettings setShow(boolean show) {
            this.show = show;
            return this;
        }

        public NewBannersSettings setActiveForDays(int activeForDays) {
            this.activeForDays = activeForDays;
            return this;
        }

        public NewBannersSettings setText(String text) {
            this.text = text;
            return this;
        }

        public NewBannersSettings setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public NewBannersSettings setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }
    }
}
