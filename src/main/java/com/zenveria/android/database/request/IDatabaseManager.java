package com.zenveria.android.database.request;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.column.TypeColumn;
import com.zenveria.android.database.retriever.Entity;
import com.zenveria.android.database.retriever.MediaFileEraseListener;
import com.zenveria.android.database.retriever.SharedInCollectionsRequestor;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.enums.NotSynchronizedStatus;
import com.zenveria.android.enums.SendEmailStatus;
import com.zenveria.android.event.ClearDownloaderEvent;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.exception.ItemNotSupportedException;
import com.zenveria.android.features.workspace.Workspace;
import com.zenveria.android.features.workspace.WorkspacePage;
import com.zenveria.android.features.workspace.WorkspacePageRow;
import com.zenveria.android.media.viewer.MmpmPage;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.SubscribedChannelInfo;
import com.zenveria.android.model.collections.CollectionInfo;
import com.zenveria.android.model.collections.CollectionShare;
import com.zenveria.android.model.collections.MediaCollection;
import com.zenveria.android.model.collections.NotSynchronizedCollectionItem;
import com.zenveria.android.model.collections.SharedInMediaCollection;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormat;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.NotSynchronizedInteractiveData;
import com.zenveria.android.pieces.NotSynchronizedNote;
import com.zenveria.android.pieces.Note;
import com.zenveria.android.pieces.SupportingItem;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.media.MediaMode;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.ui.binder.data.ChannelBinderData;
import com.zenveria.android.ui.binder.data.ContentData;
import com.zenveria.android.ui.binder.data.MediaItemBinderData;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Interface for database manager.
 */
public interface IDatabaseManager {

    
    /**
     * Interface for query helpers for {@link Entity}s.
     */
    public interface QueryHelper<T extends Entity<T>> {
        /**
         * Creates a properly formatted query string containing the default query string, the selection criteria and
         * the order by clause.
         */
        String buildQueryString(String where, String orderBy);

        /**
         * Creates the entity using the data of the given cursor.
         */
        T parseCursor(Cursor cursor);

        /**
         * Creates a list of entities using the data of the given cursor.
         */
        List<T> parseCursorToList(Cursor cursor);
    }

    /**
     * Interface for database columns.
     */
    public interface Column {
        /**
         * @return This column's name in the database table.
         */
        String column();

        /**
         * @return This column's index in the table row.
         */
        int index();
    }

    /**
     * Interface for database columns with extra database-related information.
     */
    public interface ColumnEx extends Column {
        /**
         * @return a string containing database-related information about this column (like format info and REF info).
         */
        String getColumnDefinitions();
    }

    /**
     * Extended database column with {@link TypeColumn} info.
     */
    public interface ColumnExTypeinfo extends ColumnEx {
        /**
         * Returns column's type which is used by manager in statements argument binding.
         */
        TypeColumn getColumnType();
    }

    /**
     * Interface for foreign key in database table.
     */
    public interface ForeignKey {
        /**
         * Custom column name (key) for that foreign key.
         */
        String column();

        /**
         * Table that is referenced by this foreign key.
         */
        DatabaseTables table();

        /**
         * If true, deleting the referenced row will also delete the rows in this foreign table.
         * @return true if this foreign table should be removed
         */
        boolean shouldDeleteCascade();
    }

    /**
     * Creates or updates the given entity in the database.
     * @param entity
     */
    <T extends Entity<T>> void saveEntity(Entity<T> entity);

    <T extends Entity<T>> List<T> queryEntities(QueryHelper<T> queryHelper, String[] selectionArgs);

    <T extends Entity<T>> T queryEntity(QueryHelper<T> queryHelper, String[] selectionArgs);

    /**
     * Retrieves the document formats for a document.
     * @param docSlug - Id of document which formats should be retrieved.
     * @return a {@link Cursor} to all document formats with the given doc slug
     */
    public Cursor getDocumentFormats(String docSlug);

    /**
     * Retrieves the number of pages in a document.
     * @param itemId
     * @return Count of document pages for given document.
     */
    public int getDocumentPagesCount(ItemId itemId);

    /**
     * Save or update the document formats pertaining to a single document.
     * @param formats
     * @see DocumentFormat
     */
    public void saveDocumentFormatsToDatabase(List<DocumentFormat> formats);

    /**
     * Retrieves a single document by document id.
     * @param itemId
     * @return Document instance for given item ID.
     * @see Document
     */
    public Document getDocument(ItemId itemId);

    /**
     * Retrieves supporting items for a given item id.
     * @param slug - item slug for which supporting items should be found
     * @return a {@link Cursor} to all supporting items
     */
    public Cursor getSupportingItems(String slug);

    /**
     * Save or update a {@link Channel} object.
     * @param channel
     * @see Channel
     */
    public void saveChannelToDatabase(Channel channel);

    /**
     * Returns a long. Events are read back through getEvents and removed one at a time through
     * deleteEvent, which takes a long id.
     */
    public long createEvent(String type, String name, String state, String message);

    /**
     * Adds or updates supporting item.
     * @param supportingItem
     */
    public void saveSupportingItem(SupportingItem supportingItem);

    /**
     * Retrieves the item content from a channel.
     * @param channel
     * @return the items for a channel.
     * @see AbstractElement
     */
    public List<AbstractElement> getChannelContent(ChannelId channel);

    /**
     * Retrieves a channel.
     * @param channelId - id of the channel to retrieve
     * @see Channel
     */
    public Channel getChannel(ChannelId channelId);

    /**
     * Returned as a plain Collection, whose type promises neither order nor uniqueness.
     */
    Collection<ChannelId> getChannelsWithNewItems();

    /**
     * Retrieves episode item data which matches given item id.
     * @param itemId - id of the episode being queried
     * @return Episode object matching given id.
     * @see com.zenveria.android.pieces.media.Episode
     */
    public Episode getEpisode(ItemId itemId);

    /**
     * Counts the downloadable media items.
     */
    public int countDownloadableMedia();

    /**
     * Companion counts to countDownloadableMedia, for downloaded, exceeded and failed media.
     */
    public int countDownloadedMedia();

    public int countExceededMedia();

    public int countFailedMedia();

    /**
     * Delete bound user.
     * @param contextId
     */
    public int deleteBoundUser(ContextId contextId);
    
    /**
     * Media modes are written one at a time, but every read below returns a Cursor that the caller
     * must close.
     */
    public void createMediaMode(MediaMode mode);
    public Cursor getMediaModes(ItemId itemId);
    /**
     * Version and type are raw ints, while the container is passed as a ContainerType enum.
     */
    public Cursor getMediaModes(String slugFilter,String publisherName, String publisherCode, int version, int type, ContainerType containerType);
    public Cursor getMediaModesForBroadcast(ItemId itemId);
    public void deleteAllMediaModes();
    /**
     * Takes the item id as a String, whereas the getMediaModes overload above takes an ItemId.
     */
    public void deleteMediaModes(String itemId, String publisherCode, String publisherName);
    
    /**
     * addLoggedOut and deleteLoggedOut take the same user name and publisher code pair. The Cursor
     * from getLoggedOutCursor must be closed by the caller.
     */
    public Cursor getLoggedOutCursor();
    public void addLoggedOut(String userName, String publisherCode);
    public void deleteLoggedOut(String userName, String publisherCode);

    public void deleteNotification(String userName, String groupSlug);
    /**
     * Returns an open Cursor for the given context, which the caller closes.
     */
    public Cursor getContentForUser(ContextId contextId);

    /**
     * Should be run just before first use of DatabaseManager to verify that a valid database exists.
     * @throws SQLException if any fatal error in database occurs.
     */
    public void checkPrerequisites()  throws SQLException ;
    
    /**
     * Deletes the event with the given id.
     * @param id
     * @return the number of rows affected
     */
    public int deleteEvent(long id);

    /**
     * Cursor over stored events. Close it after reading.
     */
    public Cursor getEvents();
    
    /**
     * Updates the DownloaderItems table in a batch.
     * @param itemsToAdd - IDs of download items to insert into the table.
     * @param itemsToRemove - List of IDs of download items that need to be removed.
     * @param itemsToUpdate - List of IDs of download items that need to be refreshed in the database.
     * @param itemsToRetry - List of IDs of download items that have failed and need to be retried.
     */
    public void fillDownloaderItems( Collection<ItemId> itemsToAdd, Collection<ItemId> itemsToRemove ,Collection<ItemId> itemsToUpdate
            ,Collection<ItemId> itemsToRetry, Collection<ItemId> itemsToCancel);

    /**
     * Finished entries, as opposed to getUnfinishedDownloadEntries. The caller closes the returned
     * Cursor.
     */
    public Cursor getFinishedDownloaderEntries();

    /**
     * Retrieve the current string version of the interactive data if we have one.
     * @param sourcePrefKey
     * @return The current string version of the interactive data retrieved using the sourcePrefKey.
     */
    public String getInteractiveData( String sourcePrefKey);

    /**
     * Gives Map of key value pairs of all interactive data content in the device database.
     * @return - map of all key-value pairs, with string keys and values.
     */    
    public Map<String, String> getInteractiveDataAll();

    /**
     * Returns an int, while both deleteInteractiveData variants return a boolean.
     */
    public int putInteractiveData(String key, String value);

    /**
     * Bulk counterpart of putInteractiveData that takes a whole map of string keys and values.
     */
    public int putBulkInteractiveData(Map<String, String> values);

    /**
     * The no-argument form takes no key. The overload below limits deletion to a single key.
     */
    public boolean deleteInteractiveData();

    public boolean deleteInteractiveData(String key);
    
    /**
     * Reads the given feature field of a content source.
     * @param slug
     * @param feature
     */
    String getFieldForCS(String slug, String feature);
    
    /**
     * Retrieves the root channel.
     */
    Channel getRootChannel();
    
    /**
     * Gets all of the interactive data whose keys start with the characters provided.
     * @param search_str - first characters of key values
     * @return - map of all key-value pairs, with string keys and values.
     */    
    public Map<String, String> getInteractiveDataByFirstChars( String search_str);
    
    /*
     * Starts a transaction.
     */
    public void beginTransaction();
    /*
     * Ends a transaction.
     */
    public void endTransaction();

    /*
     * Sets a transaction successful.
     */
    public void setTransactionSuccessful();    


    public List<MediaEntry> getReliableMediaEntries();


    /**
     * The selectionArgs pair in order with the '?' placeholders in the SQL string.
     */
    public void debugSQL(String string, String[] selectionArgs);


    public Cursor getDocsEpsForParent(String sharedParentSlug);


    public Episode getFirstChildEpisodeForChannel(ItemId parentItemId);


    public ItemId getFirstMediaItemId(ChannelId baseChannelId);

    public int getMmpmFilePagesCount(ItemId itemId);

    public List<MmpmPage> getMmpmFilePages(ItemId itemId);

    /**
     * The workspace, its pages and its rows are passed together, and a single boolean reports the
     * outcome.
     */
    public boolean insertOrUpdateWorkspace(Workspace ws, List<WorkspacePage> pages, List<WorkspacePageRow> rows);

    /**
     * Retrieves the workspace by its slug.
     * @return {@link Workspace}.
     */
    public Workspace getWorkspaceBySlug(String slug);

    /**
     * Retrieves all workspaces from the database.
     * @return list of workspaces
     */
    public List<Workspace> getWorkspaces();

    String getRootParentChannelName();

    /**
     * Reads are keyed by workspace slug, while insertOrUpdateWorkspace takes the full objects.
     */
    List<WorkspacePageRow> getWorkspacePageRows(String ws_slug);
    public List<WorkspacePage> getWorkspacePages(String ws_slug);    
    
    /**
     * Retrieves all persisted channel labels from the database. 
     * @return The all persisted channel labels from the database. 
     */
    public Map<String, String> getChannelNames();

    /**
     * Retrieves item ids of the collection with the given slug.
     * @return List of item IDs.
     */
    public List<ItemId> getDatabaseItemsForCollectionBySlug(String slug);
    
    /**
     * Deletes all the workspaces except the ones with the slugs provided.
     * 
     * @param workspaceSlugsToKeep List of slugs to keep and other slugs are deleted
     * @return if workspaces have been deleted
     */
    public boolean deleteOtherWorkspaces(List<String> workspaceSlugsToKeep);

    /**
     * Cleans up episodes.
     */
    void cleanEpisodes();

    /**
     * Maps each item id to a version string.
     */
    Map<ItemId, String> getItemVersions();

    public void deleteChannelShowEpisodes(String channelSlug, String contentSource);

    public void deleteAllChannelShowEpisode();

    public void deleteChannelDocEpisode(ItemId itemId);

    public boolean isYouTube(String file);

    /**
     * The flag selects direction: true asks for the following item, false for the preceding one.
     */
    ItemId getNearbyItemId(Document documentState, boolean next);


    Cursor getEpisodeMediaEntries();


    /**
     * The client id arrives as a Callable, so it is produced only when call() runs. call() may
     * throw a checked Exception that the implementation has to handle.
     */
    MediaEntry getEpisodeMediaEntry(ItemId itemId, Callable<String> clientIdSupplier);


    /**
     * The bookmark is a long. updateEpisodeMediaBookmark writes it from a MediaEntry.
     */
    long getEpisodeMediaBookmark(ItemId itemId);

    public List<ChannelBinderData> getSearchChannelsContent(String query);

    public List<ContentData> getSearchFullContent(String query, boolean withContent);    

    public List<MediaItemBinderData> getSearchItemsContent(String query);
    
    public void cleanup();


    public void insertOrUpdateEpisodeMediaEntry(MediaEntry episodeMediaEntry);


    /**
     * The collection methods take the context as a raw long rather than a ContextId.
     */
    public boolean addItemToCollection(ItemId itemId, final MediaCollection collection, long contextId);
    public boolean addAllItemsToCollection(List<ItemId> itemId, final MediaCollection collection, long contextId);
    /**
     * Unlike addItemToCollection, this takes no context id and returns nothing.
     */
    public void insertItemToCollection(ItemId itemId, final MediaCollection collection);

    /**
     * Returns an int count, while deleteAllItemsForCollection returns nothing.
     */
    public int deleteItemFromCollection(MediaCollection collection,ItemId itemId, long contextId);
    public void deleteAllItemsForCollection(MediaCollection collection, long contextId);
    /**
     * Takes the same five groups, in the same order, as fillDownloaderItems: add, remove, update,
     * retry, cancel. They arrive as Lists instead of Collections, so keep the argument order
     * aligned when calling either method.
     */
    public void saveDownloaderItems(final List <ItemId> itemsToAdd, final List<ItemId> itemsToRemove, 
		final List <ItemId> itemsToUpdate,final List <ItemId> itemsToRetry, final List <ItemId> itemsToCancel);


    public Collection<SubscribedChannelInfo> getSubscribedChannelsInfo(String contentSource);

    boolean isPreload(ItemId itemId);

    boolean hasEmptyTitleChannelParents(ContextId contextId);


    
    public void deleteSubscribedChannel(SubscribedChannelInfo info, String contentSource);

    /**
     * Cursor over queued emails, which the caller closes. setEmailStatus and getEmailStatusBySlug
     * address an email by its slug.
     */
    Cursor getQueuedEmails();

    
    /**
     * Sets email status as enum {@code SendEmailStatus} value.
     * @param emailSlug - slug of email item.
     * @param status - status value.
     */
    void setEmailStatus(String emailSlug, SendEmailStatus status);


    public void insertSubscribedChannelInfo(SubscribedChannelInfo info, String contentSource);

    /**
     * Declares the checked ItemNotFoundException, so callers must catch or rethrow it.
     */
    SendEmailStatus getEmailStatusBySlug(String emailItemSlug) throws ItemNotFoundException;


    /**
     * Stores a bound user.
     * @param user - user to store
     */
    public long createBoundUser(User user);
    
    /**
     * Update the user. This method performs an UPDATE statement.
     * 
     * @param user - user to update
     */
    public int updateBoundUser(User user);
    
    /**
     * Compiles the list of users that are bound to the given content source.
     * @param contentSourceSlug - content source slug
     * @return A Collection of all bound users.
     */
    public List<User> getBoundUsersForContentSource(String contentSourceSlug);
    
    /**
     * Deletes all bound users for the given content source.
     */
    public int deleteAllBoundUsersForContentSource(String contentSourceSlug);

    /**
     * Binding methods are keyed by content source slug. Creating one returns a long, reading
     * returns a Cursor and deleting returns a long.
     */
    public long createBindingMethod(String contentSourceSlug, ContentSource.BindingMethod bindingMethod);

    public Cursor getBindingMethods(String contentSourceSlug);

    public long deleteBindingMethods(String contentSourceSlug);
    
    
    public void addDeletedSharedInCollection(String contentSourceSlug);
    
    
    /**
     * deleting shared in collection 
     * @param contentSourceSlug
     * @return true if removed
     */
    public boolean removeSharedInCollection(String contentSourceSlug);
    
    
    
    public List<SharedInMediaCollection> getSharedInCollections();

    public List<ItemId> getSharedInCollectionItems(MediaCollection collection);

    
    public List<CollectionShare> getShares(String slug);
    
    /**
     * Saves a single share. saveCollectionShares below takes a whole collection of shares for the
     * same slug.
     */
    public void saveCollectionShare(String collectionSlug, CollectionShare share);

    public void saveCollectionShares(String collectionSlug, Collection<CollectionShare> shareFoldersInfo);    
    
    
    /**
     * deleteShare also narrows by content source slug. deleteShares takes only the collection
     * slug.
     */
    public void deleteShare(String collectionSlug, String contentSourceSlug);
    public void deleteShares(String collectionSlug);

    /**
     * Declares CollectionsNotAvailableException from SharedInCollectionsRequestor, which callers
     * must handle.
     */
    public List<SharedInMediaCollection> getUpdatedSharedInCollections(List<CollectionInfo> serverCollections) throws SharedInCollectionsRequestor.CollectionsNotAvailableException;

    
    
    String getImageUrl(ItemId itemId);

    /**
     * Returns contentSource for given mcode.
     *
     * @param mcode
     */
    public Cursor getContentSourceByMCode(String mcode);


    public int deleteContentSource(String slug);

    public void deleteChannelShowEpisodesAllButUsers(String channelSlug, Collection<String> realUserNames);

    public void updateContentSources(List<ContentSource> contentSources, boolean insideRefresh);


    /**
     * Clean database from files that are not listed in slugsToKeep parameter of specific channel.
     *
     * @param channelSlug - channel slug which content who want to compare with database content.
     * @param slugsToKeep - slugs of all episodes that can be saved on device.
     * @param eraseListener - listener that executes action before files cleaning.
     */
    public void deleteOldChannelsShowsEpisodes(String channelSlug, Collection<String> slugsToKeep, MediaFileEraseListener eraseListener);

    public void eraseEpisodeMedias(List<String> filesToErase, MediaFileEraseListener eraseListener);


    /**
     * Only the next-episode lookup has an inSameChannel flag; getPrevEpisode has none. Both return
     * Cursors that the caller must close.
     */
    Cursor getNextEpisode(Episode episode, boolean inSameChannel);
    Cursor getPrevEpisode(Episode episode);

    /**
     * Filters episode media by a ClearDownloaderEvent.EraseEvent value. The caller closes the
     * Cursor.
     */
    public Cursor getEpisodeMediaByStatus(ClearDownloaderEvent.EraseEvent result);

    public Cursor getUnfinishedDownloadEntries();

    /**
     * Returns the logger text stored in the database.
     */
    public String getLoggerText();
    
    /**
     * Stores a logger message in the database.
     *
     * @param text
     */
    public void insertLoggerMessage(String text);
    
    /**
     * Obtain the device settings for the particular content source.
     * @param contentSourceSlug - content source for which device settings are needed
     * @return settings object for the given content source.
     * @see com.zenveria.android.pieces.DeviceSettings
     */
    public DeviceSettings getDeviceSettings(String contentSourceSlug);

    DeviceSettings.NotificationType getSubscribedChannelNotificationType(String channelSlug, String contentSource);

    String getSubscribedChannelNotificationSlug(String notificationChannelSlug, String contentSource);

    void updateSubscribedChannelInfo(Collection<SubscribedChannelInfo> updateChannels,
                  String contentSource);

    /** 
     * Inserts or updates device id in the database.
     * @param deviceId - device id obtained from the server.
     */
    public void updateDeviceId(String deviceId);

    /**
     * Reads back the id stored through updateDeviceId.
     */
    public String getDeviceId();

    public void saveEpisodeToDatabase(Episode episode);


    public Cursor getActions();

    public void deleteDownloaderItems();

    public List<NotSynchronizedCollectionItem> getNotSynchronizedItems();
    /**
     * Overload limited to one collection, identified by its long id.
     */
    public List<NotSynchronizedCollectionItem> getNotSynchronizedItems(long collectionId);

    public List<ItemId> getDatabaseItemsForCollection(long collectionId);
    

    public void saveDocumentToDatabase(Document document);

    public void saveEmail(String contentSource, String emailId, String type, String to,
                          String from, String subject, String status, String message, String templateSlug);

    public void deleteAllEpisodeMedia();

    public void saveMmpmFile(ItemId itemId, List<MmpmPage> mmpmPages);

    public void updateEpisodeMediaBookmark(MediaEntry entry);

    public String[] getPreloadsByType(ContextId clientContext, Zenveria.PreloaderType all);

    /**
     * T is inferred from the caller's assignment target, and the compiler inserts a cast at the
     * call site. A mismatched target type therefore fails there with ClassCastException. The same
     * holds for getMediaItemOrThrow.
     */
    public <T extends MediaItem> T getMediaItem(ItemId itemId) throws ItemNotSupportedException;

    /**
     * Declares ItemNotFoundException, whereas getMediaItem declares ItemNotSupportedException.
     */
    public <T extends MediaItem> T getMediaItemOrThrow(ItemId itemId) throws ItemNotFoundException;

    /**
     * Writes the count that getDocumentPagesCount reads.
     */
    public void setDocumentPagesCount(ItemId episodeItemId, int size);

    public MediaCollection getCollectionBySlug( String rootContentSlug );

    public List<MediaCollection> getUserCollections();

    public void updateCollections( List<MediaCollection> collectionsToDelete );

    public MediaCollection insertNewCollection( String name );

    public MediaCollection insertNewSharedCollection( String slug, String name, String contentSourceSlug );

    public void deleteCollection( MediaCollection rec );
    
    public void addDeletedUserCollection( MediaCollection rec );

    public void deleteDeletedUserCollection( String slug );
    
    public List<String> getDeletedSlugs();

    public List<MediaCollection> getSharedOutCollections();
    
    public long createAction(ItemId itemId, String collectionName, String contentSlug,
            String contentTitle, long timestamp, long startPosition, String contentSource, Referrer referrer);
    
    public int updateAction(ItemId itemId, String contextId, String collectionGroupSlug,
    		String actionId, long timestamp, long recordTime, String value);
    
    public int deleteAction(long deletionId);
    
    public int deleteAllActions();
    
    public List<NotSynchronizedInteractiveData> getNotSynchronizedInteractiveData();    
    
    public List<NotSynchronizedNote> getNotSynchronizedNotes(String userName, String contentSourceSlug);
    
    /**
     * Notes and interactive data are deleted by an int fullId, not by the long ids used elsewhere.
     */
    public void deleteNotSynchronizedNote(int fullId);
    public void deleteNotSynchronizedInteractiveData(int fullId);    
    
    public void saveNotSynchronizedInteractiveDataToDatabase(NotSynchronizedInteractiveData interactiveData);
    
    public void saveNotSynchronizedNoteToDatabase(NotSynchronizedNote interactiveData);
    void addNotSynchronizedCollectionItem( MediaCollection col, ItemId item, NotSynchronizedStatus syncStatus );
    void deleteNotSynchronizedCollectionItem(NotSynchronizedCollectionItem item);
    void updateCollectionInfo( long collectionId, CollectionInfo colInfo );
    void updateCollectionName( MediaCollection col, long collectionId );
    public void updateSharedInCollections(MediaCollection col, List<ItemId> items);
    public void updateSharedInCollectionMessageShown(long collectionId, boolean wasShown);
    public void decrementCollectionShareCount(String collGroup);
    /**
     * createContentSource returns a long, while updateContentSource returns an int.
     */
    long createContentSource(ContentSource newCS);
    int updateContentSource(ContentSource newCS);

    void close();

    /**
     * Exposes the underlying SQLCipher database. Work done on it directly bypasses the methods of
     * this interface.
     */
    public SQLiteDatabase getDatabase();

    public void saveNotesToDatabase(List<Note> notesArray);

    /**
     * Saves note to database.
     * @param note - Note for save to database
     * @see com.zenveria.android.pieces.Note
     */
    public void saveNoteToDatabase(Note note);

    List<Note> getNotes(final ItemId docSlug);

    public void deleteDatabase();

    public boolean requireSelfUpdate();

    public void peformSelfUpdate();

    public void runOnExecutor(Runnable runnable);
}
