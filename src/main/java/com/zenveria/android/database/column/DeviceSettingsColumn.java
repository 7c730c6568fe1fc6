/*
 * Describes a device settings table: an id, a unique required content source slug, a sync time
 * defaulting to 0, and a long run of optional integer and text settings. Each constant carries its
 * column name, TypeColumn and constraint suffix, and getColumnDefinitions glues type and suffix
 * together, so every empty suffix produces a nullable column with no default. The unique slug
 * allows one settings row per content source.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnExTypeinfo;

import static com.zenveria.android.database.column.TypeColumn.INT;
import static com.zenveria.android.database.column.TypeColumn.STRING;

public enum DeviceSettingsColumn implements ColumnExTypeinfo {
    ID("_id", INT, "primary key autoincrement"),
    /**
     * A second row with the same slug breaks the unique constraint.
     */
    CONTENT_SOURCE_SLUG("contentSourceSlug", STRING, "not null unique"),
    SYNC_TIME("syncTime", INT, "not null default 0"),
    /**
     * Colors such as this one are kept as integers, as are the on/off flags below; with no default
     * they read null when never set.
     */
    TOP_BAR_TEXT_COLOR("topBarTextColor", INT, ""),
    TOP_BANNER_CHANNEL_TITLE_ON("topBannerChannelTitleOn", INT, ""),
    AUTO_PRELOAD_IMAGES("autoPreloadImages", INT, ""),
    AUTO_PRELOAD_MEDIA("autoPreloadMedia", INT, ""),
    AUTO_PRELOAD_PDF("autoPreloadPDF", INT, ""),
    PROMPT_FOR_CUSTOM_SOURCE("promptForCustomSource", INT, ""),
    LOGIN_TEXT("loginText", STRING, ""),
    SCREENSAVER_URL("screensaverUrl", STRING, ""),
    ADD_CONTENT_SOURCE_METHOD_AT_ROOT("addContentSourceMethodAtRoot", INT, ""),
    STATUS_LABEL_COLORS("statusLabelColors", STRING, ""),
    IMAGES_BASE_URL("imagesBaseUrl", STRING, ""),
    DEFAULT_BROWSE_MODEL("defaultBrowseModel", INT, ""),
    WATERMARK("watermark", STRING, ""),
    TERMS_OF_USE_URL("termsOfUseUrl", STRING, ""),
    SHOW_SYNC_STATUS("showSyncStatus", INT, ""),
    NOTIFICATION("notification", INT, ""),
    SHOW_COLLECTIONS("showCollections", INT, ""),
    /**
     * Constant name and stored name differ in word order; SQL built from this constant uses
     * newBannersShow.
     */
    SHOW_NEW_BANNERS("newBannersShow", INT, ""),
    NEW_BANNERS_ACTIVE_DAYS("newBannersActiveDays", INT, ""),
    NEW_BANNERS_TEXT("newBannersText", STRING, ""),
    NEW_BANNERS_TEXT_COLOR("newBannersTextColor", INT, ""),
    NEW_BANNERS_BACKGROUND("newBannersBackgroundColor", INT, ""),

    ANDROID_NOTIFY_UPGRADE_IF_VERSION_LESS_THAN("androidNotifyUpgradeIfVersionLessThan", STRING, ""),
    SHOW_RICH_ANNOTATIONS("showRichAnnotations", INT, ""),

    /**
     * The stored column name spells out the unit: autoDownloadOverCellularMaxSizeMB.
     */
    CELLULAR_DOWNLOAD_MAX_SIZE("autoDownloadOverCellularMaxSizeMB", INT, ""),

    NOTES_REVISION_ID("notesRevisionId", STRING, "");

    private final String columnName;
    private final TypeColumn columnType;
    private final String columnDefinitions;

    DeviceSettingsColumn(String columnName, TypeColumn columnType, String columnDefinitions) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnDefinitions = columnDefinitions;
    }

    @Override
    public int index() {
        // Index is declaration position, so ID is 0 and NOTES_REVISION_ID, the last of 29
        // constants, is 28.
        return ordinal();
    }

    @Override
    public String column() {
        return columnName;
    }

    @Override
    public String toString() {
        return columnName;
    }

    @Override
    public TypeColumn getColumnType() {
        return columnType;
    }

    @Override
    public String getColumnDefinitions() {
        // e.g. LOGIN_TEXT, with an empty suffix, yields 'text ' with a trailing space, and
        // SYNC_TIME yields 'integer not null default 0'.
        return columnType.getType() + " " + columnDefinitions;
    }


}
