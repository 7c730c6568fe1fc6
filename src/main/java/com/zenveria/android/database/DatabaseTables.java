/*
 * Lists the database tables by constant. Each constant carries the SQL table name that
 * getTableName() returns and that toString() also returns. Because toString() gives the table name
 * and not the constant name, string concatenation of a constant inserts the table name.
 * ReferenceTable hashes on ordinal(), so adding or reordering constants changes those hash values.
 * TABLE_NONE has no name.
 */
package com.zenveria.android.database;

public enum DatabaseTables {


    /**
     * The name strings are not uniform in case or style, for example "cse" next to
     * "RECENT_SEARCHES", so every name has to be copied exactly as written.
     */
    TABLE_CSE ("cse"),
    TABLE_EPISODEMEDIA ("episodemedia"),
    TABLE_EXPERIENCED ("experienced"),
    TABLE_EVENTS("events"),
    TABLE_IMPRESSIONS ("impressions"),
    TABLE_BOUNDUSERS ("boundusers"),
    TABLE_PRELOADER ("preloader"),
    TABLE_CONTENTSOURCES ("contentsources"),
    TABLE_BINDINGMETHODS ("bindingmethods"),
    TABLE_MEDIAMODES ("mediamodes"),
    TABLE_DOCUMENTFORMATS ("documentformats"),
    TABLE_SUPPORTINGITEMS ("supportingitems"),
    TABLE_RECENT_SEARCHES ("RECENT_SEARCHES"),
    TABLE_DOC_LOADING ("docloading"),

    @Deprecated
    TABLE_ACTIVE_USERS ("active_users"),
    TABLE_SYNC_LOG ("IMAGE_TEXT_COLOR"),
    @Deprecated
    TABLE_MMPM_FILES ("mmpm_files"),
    TABLE_MMPM_PAGES ("mmpm_pages"),
    TABLE_DEVICE_SETTINGS ("device_settings"),
    TABLE_CHANNEL_DATA ("channel_data"),
    TABLE_CHANNEL_LABEL ("tableChannelLabel"),
    TABLE_CHANNEL_ELEMENTS_COUNT("tableElementsCount"),
    TABLE_SUBSCRIBED_CHANNELS ("subscribed_channels"),
    TABLE_LOGGED_DATA ("logged_data"),
    TABLE_COLLECTIONS ("collections"),
    TABLE_COLLECTION_ITEMS ("collectionItems"),
    TABLE_INTERACTIVES_DATA ("interactivesData"),
    TABLE_DOWNLOADER_ITEMS ("downloaderItems"),
    TABLE_TOP_DOWNLOAD_ITEMS ("topDownloadItems"),
    TABLE_DATA_DOWNLOAD_ITEMS ("dataDownloaderItems"),
    TABLE_DOCUMENT_DOWNLOAD_ITEMS ("documentDownloaderItems"),
    TABLE_EPISODE_DOWNLOAD_ITEMS ("episodeDownloadItems"),
    TABLE_BOTTOM_DOWNLOAD_ITEMS ("bottomDownloaderItems"),
    TABLE_LOGGED_OUT ("loggedOut"),
    TABLE_DELETED_COLLECTIONS ("deletedCollections"),
    TABLE_NOT_SYNCHRONIZED_COLLECTION_ITEMS ("notSynchronizedCOllectionItems"),
    TABLE_SEND_EMAIL ("sendEmail"),
    TABLE_DOCUMENT_PAGES ("documentPages"),
    TABLE_SHARED_IN_COLLECTIONS ("sharedInCollections"),
    TABLE_SHARED_IN_COLLECTION_ITEMS("sharedInCollectionItems"),
    TABLE_SHARED_IN_DELETED_COLLECTIONS("sharedInDeletedCollections"),
    TABLE_COLLECTION_SHARE("tableCollectionShare"),
    TABLE_SHARE_PERMISSION("tableSharePermission"),
    TABLE_NOTE("tableNote"),
    TABLE_NOT_SYNCHRONIZED_NOTES("tableNotSynchronizedNotes"),
    TABLE_NOT_SYNCHRONIZED_INTERACTIVE_DATA("tableNotSynchronizedInteractiveData"),
    TABLE_CONFIG("tableConfig"),
    TABLE_WORKSPACE("tableWorkspace"),
    TABLE_WORKSPACE_PAGE("tableWorkspacePage"),
    TABLE_WORKSPACE_PAGE_ROW("tableWorkspacePageRow"),
    /**
     * Both getTableName() and toString() return null for this constant, so concatenating it
     * produces the text "null".
     */
    TABLE_NONE(null)
    ;
    private final String tableName;

    private DatabaseTables(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Returns the table name, so string concatenation and String.valueOf give the SQL name instead
     * of the enum constant name.
     */
    @Override
    public String toString() {
        return tableName;
    }

}
