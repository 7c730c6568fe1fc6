/*
 * Acts as a single facade over many table-specific requestor objects. Each public method, apart
 * from the constructor, forwards its arguments unchanged to one requestor and returns that
 * requestor's result. It adds no logic of its own beyond the fixed arguments in getNextEpisode,
 * getPrevEpisode and queryEntities. Each requestor is created lazily by a private getter on first
 * use and then cached in a field for the life of this object. Some requestors are built with the
 * database handle from the injected IDatabaseManager at that first use, others with no arguments.
 * The content, user-collection, collection-share, interactive-data and shared-in-collection
 * getters also call initContextId() on every access, before the delegated call runs.
 */
package com.zenveria.android.database.retriever;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.enums.NotSynchronizedStatus;
import com.zenveria.android.enums.SendEmailStatus;
import com.zenveria.android.event.ClearDownloaderEvent;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.exception.ItemNotSupportedException;
import com.zenveria.android.features.workspace.Workspace;
import com.zenveria.android.features.workspace.WorkspacePage;
import com.zenveria.android.features.workspace.WorkspacePageRow;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.collections.CollectionInfo;
import com.zenveria.android.model.collections.CollectionShare;
import com.zenveria.android.model.collections.MediaCollection;
import com.zenveria.android.model.collections.NotSynchronizedCollectionItem;
import com.zenveria.android.model.collections.SharedInMediaCollection;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormat;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.NotSynchronizedInteractiveData;
import com.zenveria.android.pieces.NotSynchronizedNote;
import com.zenveria.android.pieces.Note;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.media.MediaMode;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.ui.binder.data.ChannelBinderData;
import com.zenveria.android.ui.binder.data.ContentData;
import com.zenveria.android.ui.binder.data.MediaItemBinderData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.sqlcipher.Cursor;

/**
 * Device's database retriever for Content Hierarchy from database.
 * Also contains methods for db access for other classes.
 */
public class DatabaseRequestor
{   
    /**
     * Supplies the database handle to the requestors whose constructors take one. It is set once
     * in the constructor and read through getDatabase() only at the moment such a requestor is
     * first created.
     */
    private final IDatabaseManager databaseManager;
    
    /**
     * Caches the ContentRequestor, whatever the field name suggests. Every requestor field here
     * follows one rule: it is null until its getter first runs and is never reassigned or cleared
     * afterwards.
     */
    private ContentRequestor mediaItemRequestor;
    private MediaModeRequestor mediaModeRequestor;
    private ActionRequestor actionRequestor;
    private EventRequestor eventRequestor;
	private UsersRequestor usersRequestor;
	private PreloadRequestor preloadRequestor;
	private ContentSourceRequestor contentSourceRequestor;
	private UserCollectionsRequestor collectionsRequestor;
	private CollectionSharesRequestor collectionSharesRequestor;
	private LoggerRequestor loggerRequestor;
    private InteractiveDataRequestor interactiveDataRequestor;
    private LoggedOutRequestor loggedOutRequestor;
    private DocumentFormatsRequestor documentFormatsRequestor;
    private DocumentPagesRequestor documentPagesRequestor;
    private SharedInCollectionsRequestor sharedInCollectionsRequestor;
    private DownloaderItemsRequestor downloaderItemsRequestor;
    private NoteRequestor noteRequestor;
    private SendEmailRequestor sendEmailRequestor;
    private ConfigRequestor configRequestor;
    private WorkspaceRequestor workspaceRequestor;
    private EntityRequestor entityRequestor;
    
    /**
     * Only stores the manager, so no requestor is built and no database work happens here. A null
     * manager is not rejected at this point; it would fail with a NullPointerException only when a
     * getter that calls getDatabase() first runs.
     */
    public DatabaseRequestor(IDatabaseManager databaseManager)
    {
        this.databaseManager = databaseManager;
    }

    /**
     * The requestor receives whatever getDatabase() returns at this first call and keeps it,
     * because the cached instance is reused and never rebuilt. A later change in what the manager
     * returns does not reach an already created requestor; the same holds for every getter below
     * that passes getDatabase().
     */
    private DocumentPagesRequestor getDocumentPagesRequestor()
    {
        if(documentPagesRequestor == null)
        {
            documentPagesRequestor = new DocumentPagesRequestor(databaseManager.getDatabase());
        }
        return documentPagesRequestor;
    }

    /**
     * Backs the generic queryEntity, queryEntities and saveEntity methods. It is built with no
     * constructor arguments, so it does not capture the database handle the way the pages
     * requestor does.
     */
    private EntityRequestor getEntityRequestor()
    {
        if(entityRequestor == null)
        {
            entityRequestor = new EntityRequestor();
        }
        return entityRequestor;
    }
    
    /**
     * initContextId() runs on every call, not only when the requestor is created, so each content
     * method first reinitializes the cached requestor's context id. Moving the call inside the
     * null check would make that happen only once, for the first caller.
     */
    private ContentRequestor getContentRequestor()
    {
        if (mediaItemRequestor == null)
        {
            mediaItemRequestor = new ContentRequestor();
        }
        mediaItemRequestor.initContextId();
        return mediaItemRequestor;
    }
    
    /**
     * Captures the database handle on first creation, like getDocumentPagesRequestor; afterwards
     * every action method reuses this one instance.
     */
    private ActionRequestor getActionRequestor()
    {
        if (actionRequestor == null)
        {
            actionRequestor = new ActionRequestor(databaseManager.getDatabase());
        }
        return actionRequestor;
    }

    /**
     * Plain lazy getter with no context refresh; the event methods below all share this single
     * instance.
     */
    private EventRequestor getEventRequestor()
    {
        if (eventRequestor == null)
        {
            eventRequestor = new EventRequestor();
        }
        return eventRequestor;
    }

	/**
	 * Serves the bound-user methods. It has no database argument and no context refresh, unlike
	 * getContentRequestor.
	 */
	private UsersRequestor getUserRequestor() {
		if (usersRequestor == null) {
			usersRequestor = new UsersRequestor();
		}
		return usersRequestor;
	}

	/**
	 * Takes the database handle at creation; both preload queries go through this one instance.
	 */
	private PreloadRequestor getPreloadRequestor() {
		if (preloadRequestor == null) {
			preloadRequestor = new PreloadRequestor(databaseManager.getDatabase());
		}
		return preloadRequestor;
	}
	
	private ContentSourceRequestor getContentSourceRequestor() {
		if (contentSourceRequestor == null) {
			contentSourceRequestor = new ContentSourceRequestor();
		}
		return contentSourceRequestor;
	}
	
	/**
	 * Returns the UserCollectionsRequestor whatever the getter name suggests. Like
	 * getContentRequestor, it reinitializes the context id on every access, not only at creation.
	 */
	private UserCollectionsRequestor getMediaCollectionsRequestor() {
		if (collectionsRequestor == null) {
			collectionsRequestor = new UserCollectionsRequestor();
		}
		collectionsRequestor.initContextId();
		return collectionsRequestor;
	}
	
	/**
	 * Also calls initContextId() on every access, so each share operation reinitializes the cached
	 * requestor's context id first.
	 */
	private CollectionSharesRequestor getCollectionSharesRequestor() {
		if (collectionSharesRequestor == null) {
			collectionSharesRequestor = new CollectionSharesRequestor();
		}
		collectionSharesRequestor.initContextId();
		return collectionSharesRequestor;
	}
	
	private LoggerRequestor getLoggerRequestor() {
		if (loggerRequestor == null) {
			loggerRequestor = new LoggerRequestor();
		}
		return loggerRequestor;
	}

    /**
     * Combines both patterns: the database handle is captured once at first creation, while the
     * context id is reinitialized on every access.
     */
    private InteractiveDataRequestor getInteractiveDataRequestor()
    {
        if (interactiveDataRequestor == null)
        {
            interactiveDataRequestor = new InteractiveDataRequestor(databaseManager.getDatabase());
        }
        interactiveDataRequestor.initContextId();
        return interactiveDataRequestor;
    }

    private LoggedOutRequestor getLoggedOutRequestor() {
        if (loggedOutRequestor == null) {
            loggedOutRequestor = new LoggedOutRequestor();
        }
        return loggedOutRequestor;
    }

    /**
     * No context refresh here, even though the broader media-mode query takes user, show and
     * channel ids explicitly as arguments.
     */
    private MediaModeRequestor getMediaModeRequestor() {
        if (mediaModeRequestor == null) {
            mediaModeRequestor = new MediaModeRequestor();
        }
        return mediaModeRequestor;
    }

	/**
	 * Captures the database handle at first use; format saves, lookups and the isYouTube check all
	 * share this instance.
	 */
	private DocumentFormatsRequestor getDocumentFormatsRequestor()
	{
        if(documentFormatsRequestor == null){
            documentFormatsRequestor = new DocumentFormatsRequestor(databaseManager.getDatabase());
        }
        return documentFormatsRequestor;
    }

	/**
	 * Like getInteractiveDataRequestor, this holds the first database handle and refreshes the
	 * context id on every call.
	 */
	private SharedInCollectionsRequestor getSharedInCollectionsRequestor() {
		if(sharedInCollectionsRequestor == null){
			sharedInCollectionsRequestor = new SharedInCollectionsRequestor(databaseManager.getDatabase());
		}
		sharedInCollectionsRequestor.initContextId();
		return sharedInCollectionsRequestor;
	}

	/**
	 * Captures the database handle once; the save, fill and delete downloader methods share it.
	 */
	private DownloaderItemsRequestor getDownloaderItemsRequestor() {
		if (downloaderItemsRequestor == null) {
			downloaderItemsRequestor = new DownloaderItemsRequestor(databaseManager.getDatabase());
		}
		return downloaderItemsRequestor;
	}

    /**
     * All note reads and writes, including the not-synchronized note queue, go through this one
     * instance built with the first database handle.
     */
    private NoteRequestor getNoteRequestor()
    {
        if (noteRequestor == null){
            noteRequestor = new NoteRequestor(databaseManager.getDatabase());
        }
        return noteRequestor;
    }

	private SendEmailRequestor getSendEmailRequestor() {
		if (sendEmailRequestor == null){
			sendEmailRequestor = new SendEmailRequestor();
		}
		return sendEmailRequestor;
	}
	/**
	 * Built without arguments; it backs only getDeviceId and updateDeviceId.
	 */
	private ConfigRequestor getConfigRequestor(){
		if(configRequestor == null){
			configRequestor = new ConfigRequestor();
		}
		return configRequestor;
	}

    /**
     * Plain lazy getter with no database argument; every workspace method below delegates through
     * it.
     */
    private WorkspaceRequestor getWorkspaceRequestor(){
        if(workspaceRequestor == null){
            workspaceRequestor = new WorkspaceRequestor();
        }
        return workspaceRequestor;
    }

    /**
     * Passes null for the two trailing arguments of EntityRequestor.queryEntities, so this
     * overload exposes only the helper and the parameter array.
     */
    public <T extends Entity<T>> List<T> queryEntities(IDatabaseManager.QueryHelper<T> helper, String[] params){
        return getEntityRequestor().queryEntities(helper, params, null, null);
    }

    /**
     * The helper and parameters pass through unchanged; whatever EntityRequestor returns when no
     * row matches is returned as is.
     */
    public <T extends Entity<T>> T queryEntity(IDatabaseManager.QueryHelper<T> helper, String[] params){
        return getEntityRequestor().queryEntity(helper, params);
    }

    /**
     * Forwards the entity to EntityRequestor.saveEntity; this class does no validation of its own.
     */
    public <T extends Entity<T>> void saveEntity(Entity<T> entity){
        getEntityRequestor().saveEntity(entity);
    }

	/**
	 * Returns the collections requestor's boolean as is; this class puts no check or range on
	 * sortOrder.
	 */
	public boolean addItemToCollection(ItemId item, MediaCollection collection, long sortOrder) {
		return getMediaCollectionsRequestor().addItemToCollection(item, collection, sortOrder);
	}

	/**
	 * Same as addItemToCollection but for a list; the single sortOrder value is passed once for
	 * the whole list.
	 */
	public boolean addAllItemsToCollection(List<ItemId> items, MediaCollection collection, long sortOrder) {
		return getMediaCollectionsRequestor().addAllItemsToCollection(items, collection, sortOrder);
	}

	public void addNotSynchronizedCollectionItem(MediaCollection collection, ItemId item, NotSynchronizedStatus status) {
		getMediaCollectionsRequestor().addNotSynchronizedCollectionItem(collection, item, status);
	}

	public void addDeletedUserCollection(MediaCollection collection) {
		getMediaCollectionsRequestor().addDeletedCollection(collection);
	}

	/**
	 * The argument order is swapped when forwarding: the requestor method takes the collection
	 * first and the item second. Keep that in mind if either signature changes.
	 */
	public void insertItemToCollection(ItemId item, MediaCollection collection) {
        getMediaCollectionsRequestor().insertItemToCollection(collection, item);
	}
	
    /**
     * The channel is identified by an ItemId here, while getFirstMediaItemId below takes a
     * ChannelId.
     */
    public Episode getFirstChildEpisodeForChannel(ItemId channelId) {
        return getContentRequestor().getFirstChildEpisodeForChannel(channelId);
    }
	
	public ItemId getFirstMediaItemId(ChannelId channelId) {
		return getContentRequestor().getFirstMediaItemId(channelId);
	}

	public void deleteAllChannelShowEpisode() {
		getContentRequestor().deleteAllChannelShowEpisode();
	}
	
    public void deleteChannelDocEpisode(ItemId itemId) {
        getContentRequestor().deleteChannelDocEpisode(itemId);
    }
	
	
	public void deleteChannelShowEpisodes(String channelId, String showId) {
		getContentRequestor().deleteChannelShowEpisodes(channelId, showId);
	}
	
	public void deleteChannelShowEpisodesAllButUsers(String channelId, Collection<String> saveIds) {
		getContentRequestor().deleteChannelShowEpisodesAllButUsers(channelId, saveIds);
	}
	
	/**
	 * The erase listener is handed to the content requestor uncalled; this class never invokes it.
	 */
	public void deleteOldChannelsShowsEpisodes(String channelId, Collection<String> permanentIds, MediaFileEraseListener fileEraseListener) 
	{
	    getContentRequestor().deleteOldChannelsShowsEpisodes(channelId, permanentIds, fileEraseListener);
	}
	
	public void saveChannelToDatabase(Channel channel) {
		getContentRequestor().saveChannelToDatabase(channel);
	}
	
    public void saveEpisodeToDatabase(Episode episode) {
        getContentRequestor().saveEpisodeToDatabase(episode);
    }
    
    public void saveDocumentToDatabase(Document document) {
        getContentRequestor().saveDocumentToDatabase(document);
    }

    public void saveNotesToDatabase(List<Note> notes) {
        getNoteRequestor().saveNotesToDatabase(notes);
    }

    public void saveNoteToDatabase(Note note)
    {
        getNoteRequestor().saveNoteToDatabase(note);
    }

    public List<Note> getNotes(ItemId itemId) {
        return getNoteRequestor().getNotes(itemId);
    }
    
    public List<NotSynchronizedNote> getNotSynchronizedNotes(String userId, String deviceId) {
        return getNoteRequestor().getNotSynchronizedNotes(userId, deviceId);
    }
    
    public void saveNotSynchronizedNoteToDatabase(NotSynchronizedNote note) {
        getNoteRequestor().saveNotSynchronizedNoteToDatabase(note);
    }

    public void deleteNotSynchronizedNote(int noteId) {
        getNoteRequestor().deleteNotSynchronizedNote(noteId);
    }
	
	/**
	 * Shared by getNextEpisode and getPrevEpisode. The Cursor comes straight from the content
	 * requestor; this class neither moves nor closes it.
	 */
	public Cursor getNearbyEpisode(Episode episode, boolean directionForward, boolean inTheSameShow) {
		return getContentRequestor().getNearbyEpisode(episode, directionForward, inTheSameShow);
	}
	
	/**
	 * Fixes directionForward to true and leaves the same-show choice to the caller; for example,
	 * getNextEpisode(ep, false) becomes getNearbyEpisode(ep, true, false).
	 */
	public Cursor getNextEpisode(Episode episode, boolean inTheSameShow) {
		return getNearbyEpisode(episode, true, inTheSameShow);
	}
	
	/**
	 * Unlike getNextEpisode, this always restricts the search to the same show: the call becomes
	 * getNearbyEpisode(episode, false, true). This method offers no way to step backwards across
	 * shows.
	 */
	public Cursor getPrevEpisode(Episode episode) {
		return getNearbyEpisode(episode, false, true);
	}
	
	public Episode getEpisode(ItemId itemId) {
		return getContentRequestor().getEpisode(itemId);
	}
	
	public Document getDocument(ItemId itemId) {
		return getContentRequestor().getDocument(itemId);
	}
	
    /**
     * The name says Download while the requestor method beside it says Downloader; both return the
     * requestor's Cursor unclosed.
     */
    public Cursor getUnfinishedDownloadEntries() {
        return getContentRequestor().getUnfinishedDownloadEntries();
    }

	public Cursor getFinishedDownloaderEntries() {
		return getContentRequestor().getFinishedDownloaderEntries();
	}

	public String getImageUrl(ItemId itemId) {
		return getContentRequestor().getImageUrl(itemId);
	}

	/**
	 * The Callable is passed over without being called; whether and when it runs is decided inside
	 * the content requestor.
	 */
	public MediaEntry getEpisodeMediaEntry(ItemId mediaId, Callable<String> urlCreator)
	{
	    return getContentRequestor().getEpisodeMediaEntry(mediaId, urlCreator);
	}
	
	public Cursor getEpisodeMediaEntries() {
		return getContentRequestor().getEpisodeMediaEntries();
	}

	public long getEpisodeMediaBookmark(ItemId itemId) {
		return getContentRequestor().getEpisodeMediaBookmark(itemId);
	}

	/**
	 * The erase event type is forwarded as the filter; the matching rules live in the content
	 * requestor.
	 */
	public Cursor getEpisodeMediaByStatus(ClearDownloaderEvent.EraseEvent eventType) {
		return getContentRequestor().getEpisodeMediaByStatus(eventType);
	}

	/**
	 * A single call covers both insert and update; this class does not check whether the entry
	 * already exists.
	 */
	public void insertOrUpdateEpisodeMediaEntry(MediaEntry mediaEntry) {
		getContentRequestor().insertOrUpdateEpisodeMediaEntry(mediaEntry);
	}

	public void updateEpisodeMediaBookmark(MediaEntry mediaEntry) {

		getContentRequestor().updateEpisodeMediaBookmark(mediaEntry);
	}

	public void deleteAllEpisodeMedia() {
		getContentRequestor().deleteAllEpisodeMedia();
	}

	public void eraseEpisodeMedia(ItemId itemId) {
		getContentRequestor().eraseEpisodeMedia(itemId);
	}

	/**
	 * Forwards the id list together with the listener; this class neither walks the list nor
	 * notifies the listener.
	 */
	public void eraseEpisodeMedias(List<String> permanentIds, MediaFileEraseListener fileEraseListener) 
	{
        getContentRequestor().eraseEpisodeMedias(permanentIds, fileEraseListener);
    }

	/**
	 * This and the three count methods that follow cache nothing, so every call queries the
	 * content requestor again.
	 */
	public int countDownloadableMedia() {
		return getContentRequestor().countDownloadableMedia();
	}
	
	public int countDownloadedMedia() {
		return getContentRequestor().countDownloadedMedia();
	}

	public int countFailedMedia() {
		return getContentRequestor().countFailedMedia();
	}
	
	public int countExceededMedia() {
		return getContentRequestor().countExceededMedia();
	}

    /**
     * The returned Cursor is passed through unclosed, like every Cursor-returning method in this
     * class.
     */
    public Cursor getActions() {
        return getActionRequestor().getActions();
    }

    /**
     * Returns the int produced by ActionRequestor.deleteAction without interpreting it.
     */
    public int deleteAction(long id) {
        return getActionRequestor().deleteAction(id);
    }

    public int deleteAllActions() {
        return getActionRequestor().deleteAllActions();
    }

    /**
     * All eight arguments pass through in the same order, and the long result is returned as is.
     * Several adjacent String parameters share a type, so swapping two of them would still
     * compile.
     */
    public long createAction(ItemId itemId, String date, String time, String offset, long timestamp, long eventId,
                             String version, Referrer referrer) {
        return getActionRequestor().createAction(itemId, date, time, offset, timestamp, eventId, version, referrer);
    }

    /**
     * Takes the same fields as createAction except the referrer and returns the requestor's int
     * unchanged.
     */
    public int updateAction(ItemId itemId, String date, String time, String offset, long timestamp, long eventId, String version) {
        return getActionRequestor().updateAction(itemId, date, time, offset, timestamp, eventId, version);
    }

    public Cursor getEvents() {
        return getEventRequestor().getEvents();
    }

    public int deleteEvent(long id) {
        return getEventRequestor().deleteEvent(id);
    }

    /**
     * The four strings are forwarded positionally; the title, start, stop and trailer order must
     * match the requestor's signature.
     */
    public long createEvent(String title, String startDate, String stopDate, String trailer) {
        return getEventRequestor().createEvent(title, startDate, stopDate, trailer);
    }
    
    /**
     * Returns the ArrayList produced by the user requestor directly.
     */
    public ArrayList<User> getBoundUsersForContentSource(String serverId) {
        return getUserRequestor().getBoundUsersForContentSource(serverId);
    }

    /**
     * Deletes by ContextId, while deleteAllBoundUsersForContentSource below deletes by server id
     * string.
     */
    public int deleteBoundUser(ContextId contextId) {
        return getUserRequestor().deleteBoundUser(contextId);
    }

    public int deleteAllBoundUsersForContentSource(String serverId) {
        return getUserRequestor().deleteAllBoundUsersForContentSource(serverId);
    }

    public long createBoundUser(User user) {
        return getUserRequestor().createBoundUser(user);
    }
    
    public int updateBoundUser(User user) {
        return getUserRequestor().updateBoundUser(user);
    }

	/**
	 * The context id and preloader type are both forwarded unchanged, and the String array comes
	 * straight from the preload requestor.
	 */
	public String[] getPreloadsByType(ContextId contextId, Zenveria.PreloaderType type) {
		return getPreloadRequestor().getPreloadsByType(contextId, type);
	}

	public boolean isPreload(ItemId itemId) {
		return getPreloadRequestor().isPreload(itemId);
	}

	public int deleteContentSource(String id) {
		return getContentSourceRequestor().deleteContentSource(id);
	}

	public long createContentSource(ContentSource contentSource) {
		return getContentSourceRequestor().createContentSource(contentSource);
	}

	public int updateContentSource(ContentSource contentSource) {
		return getContentSourceRequestor().updateContentSource(contentSource);
	}

	/**
	 * The ascending flag and the three context ids reach the content requestor in the order given.
	 */
	public Cursor getDocumentsEpisodesForShowFull(String contextChannelId, String contextShowId, String contextUserId,
			boolean ascending) {
		return getContentRequestor().getDocumentsEpisodesForShowFull(contextChannelId, contextShowId, contextUserId,
				ascending);
	}

	public Cursor getDocsEpsForParent(String parentChannelId) {
		return getContentRequestor().getDocsEpsForParent(parentChannelId);
	}

	public void insertLoggerMessage(String message) {
		getLoggerRequestor().insertLoggerMessage(message);
	}
	
	/**
	 * Returns the logger requestor's text; insertLoggerMessage above is its only writer through
	 * this class.
	 */
	public String getLoggerText() {
		return getLoggerRequestor().getLoggerText();
	}
	
	public List<MediaCollection> getUserCollections() {
		return getMediaCollectionsRequestor().getUserCollections();
	}

	/**
	 * The only synchronized method here. It locks this DatabaseRequestor, so concurrent slug
	 * lookups run one at a time, while other methods do not take this lock.
	 */
	public synchronized MediaCollection getCollectionBySlug(String slug) {
		return getMediaCollectionsRequestor().getCollectionBySlug(slug);
	}
	
	public void updateCollections(List<MediaCollection> collections) {
		getMediaCollectionsRequestor().updateCollections(collections);
	}

	/**
	 * The ContextId is passed through as is, and the content requestor's Cursor is returned
	 * unclosed.
	 */
	public Cursor getContentForUser(ContextId contextId) {
		return getContentRequestor().getContentForUser(contextId);
	}

	/**
	 * Exposed as cleanEpisodes but forwards to the content requestor's clean().
	 */
	public void cleanEpisodes() {
		getContentRequestor().clean();
	}

	public void deleteCollection(MediaCollection collection) {
		getMediaCollectionsRequestor().deleteCollection(collection);
	}

	/**
	 * Returns the int produced by the collections requestor; sortOrder is forwarded alongside the
	 * item.
	 */
	public int deleteItemFromCollection(MediaCollection collection, ItemId item, long sortOrder) {
		return getMediaCollectionsRequestor().deleteItemFromCollection(collection, item, sortOrder);
	}

	public void deleteAllItemsForCollection(MediaCollection collection, long sortOrder) {
		getMediaCollectionsRequestor().deleteAllItemsForCollection(collection, sortOrder);
	}
	
	/**
	 * The after flag picks the direction inside the content requestor; this class only forwards
	 * the document and the flag.
	 */
	public ItemId getNearbyItemId(Document document, boolean after) {
		return getContentRequestor().getNearbyItemId(document, after);
	}

	/**
	 * The key and value are stored through the interactive-data requestor after its context id has
	 * been reinitialized by the getter.
	 */
	public int putInteractiveData(String key, String value)
	{
	    return getInteractiveDataRequestor().putInteractiveData(key, value);
	}
	
	/**
	 * Sends the whole map in one call rather than looping over putInteractiveData.
	 */
	public int putBulkInteractiveData(Map<String, String> data)
	{
	    return getInteractiveDataRequestor().putBulkInteractiveData(data);
	}

	public String getInteractiveData(String key)
	{
	    return getInteractiveDataRequestor().getInteractiveData(key);
	}
	
	public Map<String, String> getInteractiveDataAll()
	{
	    return getInteractiveDataRequestor().getInteractiveDataAll();
	}
	
	/**
	 * The prefix text is forwarded unchanged; any matching or escaping happens in the requestor.
	 */
	public Map<String, String> getInteractiveDataByFirstChars(String text)
	{
	    return getInteractiveDataRequestor().getInteractiveDataByFirstChars(text);
	}
	
	public Collection<ChannelId> getChannelsWithNewItems()
	{
	    return getContentRequestor().getChannelsWithNewItems();
	}

	public Cursor getLoggedOutCursor() {
		return getLoggedOutRequestor().getLoggedOutCursor();
	}

	/**
	 * Takes the same user and device pair as addLoggedOut, in the same order.
	 */
	public void deleteLoggedOut(String contextUserId, String deviceId) {
		getLoggedOutRequestor().deleteLoggedOut(contextUserId, deviceId);
	}

	public void addLoggedOut(String contextUserId, String deviceId) {
		getLoggedOutRequestor().addLoggedOut(contextUserId, deviceId);
	}

    /**
     * Overload keyed by a single item; the six-argument version below filters by user, show,
     * channel, start hour, days and container type.
     */
    public Cursor getMediaModes(ItemId itemId) {
        return getMediaModeRequestor().getMediaModes(itemId);
    }

    public Cursor getMediaModesForBroadcast(ItemId itemId) {
        return getMediaModeRequestor().getMediaModesForBroadcast(itemId);
    }

    /**
     * All six filters are forwarded positionally to the media-mode requestor.
     */
    public Cursor getMediaModes(String userId, String showId, String channelId, int startHour,
                                int days, ContainerType containerType) {
        return getMediaModeRequestor().getMediaModes(userId, showId, channelId, startHour, days, containerType);
    }

    public void createMediaMode(MediaMode mediaMode) {
        getMediaModeRequestor().createMediaMode(mediaMode);
    }

    public void deleteMediaModes(String userId, String showId, String channelId) {
        getMediaModeRequestor().deleteMediaModes(userId, showId, channelId);
    }

    public void deleteAllMediaModes() {
        getMediaModeRequestor().deleteAllMediaModes();
    }

    /**
     * The root channel comes from the content requestor after its context id has been
     * reinitialized.
     */
    public Channel getRootChannel() {
        return getContentRequestor().getRootChannel();
    }

    public Channel getChannel(ChannelId id) {
        return getContentRequestor().getChannel(id);
    }

	public List<ChannelBinderData> getSearchChannelsContent(String searchKey)
    {
        return getContentRequestor().getSearchChannelsContent(searchKey);
    }
    
	public List<MediaItemBinderData> getSearchItemsContent(String searchKey)
    {
        return getContentRequestor().getSearchItemsContent(searchKey);
    }
	
    /**
     * The allMedia flag is forwarded as is; its effect on the search is defined in the content
     * requestor.
     */
    public List<ContentData> getSearchFullContent(String query, boolean allMedia)
    {
        return getContentRequestor().getSearchFullContent(query, allMedia);
    }
		
	public List<AbstractElement> getChannelContent(ChannelId id)
    {
        return getContentRequestor().getChannelContent(id);
    }
	
	/**
	 * T is inferred from the caller's target type and forwarded to the content requestor. An
	 * ItemNotSupportedException thrown there propagates unchanged.
	 */
	public <T extends MediaItem> T getMediaItem(ItemId id) throws ItemNotSupportedException
	{
	    return getContentRequestor().getMediaItem(id);
	}

    public Map<ItemId, String> getItemVersions() {
        return getContentRequestor().getItemVersions();
    }

    /**
     * Forwards both the collection and sortOrder, although only the name is suggested by the
     * method name.
     */
    public void updateCollectionName(MediaCollection mediaCol, long sortOrder){
        getMediaCollectionsRequestor().updateCollectionName(mediaCol, sortOrder);
    }

    public Map<String, String> getChannelNames() {
        return getContentRequestor().getChannelNames();
    }

	public void saveDocumentFormatsToDatabase(List<DocumentFormat> formats){
		getDocumentFormatsRequestor().saveDocumentFormatsToDatabase(formats);
	}

	public Cursor getDocumentFormats(String documentId){
		return getDocumentFormatsRequestor().getDocumentFormats(documentId);
	}

	public boolean isYouTube(String documentId){
		return getDocumentFormatsRequestor().isYouTube(documentId);
	}

	/**
	 * Identifies the collection by its numeric id rather than by the MediaCollection object.
	 */
	public void updateCollectionInfo(long collectionId, CollectionInfo info) {
		getMediaCollectionsRequestor().updateCollectionInfo(collectionId, info);
	}

	public MediaCollection insertNewCollection(String slug) {
		return getMediaCollectionsRequestor().insertNewCollection(slug);
	}

    /**
     * Overload of insertNewCollection that also forwards a name and a description; the
     * one-argument form above passes only the slug.
     */
    public MediaCollection insertNewCollection(String slug, String name, String description) {
		return getMediaCollectionsRequestor().insertNewCollection(slug, name, description);
    }

	public List<String> getDeletedSlugs() {
		return getMediaCollectionsRequestor().getDeletedSlugs();
	}

	/**
	 * The public name says UserCollection, while the requestor method is deleteDeletedCollection;
	 * the slug passes through unchanged.
	 */
	public void deleteDeletedUserCollection(String slug) {
		getMediaCollectionsRequestor().deleteDeletedCollection(slug);
	}

	public List<NotSynchronizedCollectionItem> getNotSynchronizedItems() {
		return getMediaCollectionsRequestor().getNotSynchronizedItems();
	}

	/**
	 * Overload that passes a collection id; the no-argument form above asks for every
	 * not-synchronized item.
	 */
	public List<NotSynchronizedCollectionItem> getNotSynchronizedItems(long id) {
		return getMediaCollectionsRequestor().getNotSynchronizedItems(id);
	}

	public void deleteNotSynchronizedCollectionItem(NotSynchronizedCollectionItem notSynchronizedItem) {
		getMediaCollectionsRequestor().deleteNotSynchronizedCollectionItem(notSynchronizedItem);
	}

	public void updateCollectionItemsCount(long id, int itemsCount) {
		getMediaCollectionsRequestor().updateCollectionItemsCount(id, itemsCount);
	}

	/**
	 * Renamed on the way through: this forwards to getItemsForCollection with the numeric
	 * collection id.
	 */
	public List<ItemId> getDatabaseItemsForCollection(long id) {
		return getMediaCollectionsRequestor().getItemsForCollection(id);
	}
	public List<ItemId> getDatabaseItemsForCollectionBySlug(String slug) {
		return getMediaCollectionsRequestor().getItemsForCollectionBySlug(slug);
	}

    public void setDocumentPagesCount(ItemId documentId, int pagesCount)
    {
        getDocumentPagesRequestor().setPagesCount(documentId, pagesCount);
    }

    public int getDocumentPagesCount(ItemId documentId)
    {
        return getDocumentPagesRequestor().getPagesCount(documentId);
    }

    public boolean deleteInteractiveData(String key)
    {
        return getInteractiveDataRequestor().deleteInteractiveData(key);
    }

    /**
     * The no-argument overload forwards to the requestor's no-argument deleteInteractiveData,
     * unlike the keyed version above.
     */
    public boolean deleteInteractiveData()
    {
        return getInteractiveDataRequestor().deleteInteractiveData();
    }
    
    public void saveNotSynchronizedInteractiveDataToDatabase(NotSynchronizedInteractiveData notSynchronizedInteractiveData)
    {
        getInteractiveDataRequestor().saveNotSynchronizedInteractiveDataToDatabase(notSynchronizedInteractiveData);
    }

    public List<NotSynchronizedInteractiveData> getNotSynchronizedInteractiveData()
    {
        return getInteractiveDataRequestor().getNotSynchronizedInteractiveData();
    }

    public void deleteNotSynchronizedInteractiveData(int notSynchronizedDataId)
    {
        getInteractiveDataRequestor().deleteNotSynchronizedInteractiveData(notSynchronizedDataId);
    }

    public boolean hasEmptyTitleChannelParents(ContextId contextId)
    {
        return getContentRequestor().hasEmptyTitleChannelParents(contextId);
    }

    public List<MediaEntry> getReliableMediaEntries()
    {
        return getContentRequestor().getReliableMediaEntries();
    }

	public List<SharedInMediaCollection> getSharedInCollections() {
		return getSharedInCollectionsRequestor().getMediaCollections();
	}

	/**
	 * Declares the requestor's CollectionsNotAvailableException, which this method does not catch,
	 * so callers must handle it.
	 */
	public List<SharedInMediaCollection> getUpdatedSharedInCollections(List<CollectionInfo> collectionInfos) throws SharedInCollectionsRequestor.CollectionsNotAvailableException {
		return getSharedInCollectionsRequestor().getUpdatedSharedInCollections(collectionInfos);
	}
	public List<ItemId> getSharedInCollectionItems(MediaCollection collection) {
		return getSharedInCollectionsRequestor().getSharedInCollectionItems(collection);
	}

	public boolean removeSharedInCollection(String slug) {
		return getSharedInCollectionsRequestor().removeSharedInCollection(slug);
	}

	public void updateIsMessageShown(long collectionId, boolean shown) {
		getSharedInCollectionsRequestor().updateIsMessageShown(collectionId, shown);
	}

	public List<MediaCollection> getSharedOutCollections() {
		return getMediaCollectionsRequestor().getSharedOutCollections();
	}

	/**
	 * Goes through the user-collections requestor even though it concerns sharing, keyed by the
	 * collection slug.
	 */
	public void decrementCollectionShareCount(String slug) {
		getMediaCollectionsRequestor().decrementCollectionShareCount(slug);
	}

	public void updateSharedInCollections(MediaCollection collection, List<ItemId> items) {
		getSharedInCollectionsRequestor().updateSharedInCollections(collection, items);
	}

	/**
	 * Forwards to the shared-in requestor's insertDeletedCollection.
	 */
	public void addDeletedSharedInCollection(String slug) {
		getSharedInCollectionsRequestor().insertDeletedCollection(slug);
	}

	/**
	 * Saves a whole collection of shares for one slug, while saveCollectionShare below saves a
	 * single share.
	 */
	public void saveCollectionShares(String slug, Collection<CollectionShare> shares) {
		getCollectionSharesRequestor().saveCollectionShares(slug, shares);
	}

	public List<CollectionShare> getShares(String slug) {
		return getCollectionSharesRequestor().getShares(slug);
	}

	public void saveCollectionShare(String slug, CollectionShare share) {
		getCollectionSharesRequestor().saveCollectionShare(slug, share);
	}

	public void deleteCollectionShares(String slug) {
		getCollectionSharesRequestor().deleteCollectionShares(slug);
	}

	public void deleteShare(String slug, String userSlug) {
		getCollectionSharesRequestor().deleteShare(slug, userSlug);
	}

	/**
	 * Takes five lists (ids, downloaded, in progress, failed, exceeded) and forwards them in that
	 * exact order; swapping two would still compile.
	 */
	public void saveDownloaderItems(List<ItemId> itemIds, List<ItemId> downloaded, List<ItemId> inProgress, List<ItemId> failed, List<ItemId> exceeded) {
		getDownloaderItemsRequestor().saveDownloaderItems(itemIds, downloaded, inProgress, failed, exceeded);
	}

	/**
	 * Takes the same five groups as saveDownloaderItems but typed as Collection, and forwards them
	 * unchanged in the same order.
	 */
	public void fillDownloaderItems(Collection<ItemId> permanentIds, Collection<ItemId> downloaded, Collection<ItemId> inProgress, Collection<ItemId> failed, Collection<ItemId> exceeded) {
		getDownloaderItemsRequestor().fillDownloaderItems(permanentIds, downloaded, inProgress, failed, exceeded);
	}

	public void deleteDownloaderItems() {
		getDownloaderItemsRequestor().deleteDownloaderItems();
	}

	/**
	 * All nine strings, including the access token, pass through in the given order. Because they
	 * share one type, swapping any two would compile but hand the requestor the wrong field.
	 */
	public void saveEmail(String subject, String body, String recipientEmail, String referenceId, String sourceId, String userId, String accesstoken, String groupId, String type) {
		getSendEmailRequestor().saveEmail(subject, body, recipientEmail, referenceId, sourceId, userId, accesstoken, groupId, type);
	}

	public Cursor getQueuedEmails() {
		return getSendEmailRequestor().getQueuedEmails();
	}

	/**
	 * An ItemNotFoundException from the send-email requestor propagates unchanged to the caller.
	 */
	public SendEmailStatus getEmailStatusBySlug(String slug) throws ItemNotFoundException {
	    return getSendEmailRequestor().getEmailStatusBySlug(slug);
	}

	public void setEmailStatus(String slug, SendEmailStatus status) {
		getSendEmailRequestor().setEmailStatus(slug, status);
	}
	
    public String getDeviceId()
	{
		return getConfigRequestor().getDeviceId();
	}

	public void updateDeviceId(String deviceId)
	{
		getConfigRequestor().updateDeviceId(deviceId);
	}

    public List<Workspace> getWorkspaces(){
        return getWorkspaceRequestor().getWorkspaces();
    }

    /**
     * The workspace, its pages and their rows are forwarded together in one call, and the
     * requestor's boolean result is returned as is.
     */
    public boolean insertOrUpdateWorkspace(Workspace workspace, List<WorkspacePage> pages, List<WorkspacePageRow> pageRows){
        return getWorkspaceRequestor().insertOrUpdateWorkspace(workspace, pages, pageRows);
    }

    /**
     * The id list is passed to the workspace requestor, which decides what counts as another
     * workspace.
     */
    public boolean deleteOtherWorkspaces(List<String> workspaceIds){
        return getWorkspaceRequestor().deleteOtherWorkspaces(workspaceIds);
    }

    public Workspace getWorkspaceBySlug(String slug){
        return getWorkspaceRequestor().getWorkspaceBySlug(slug);
    }

    public List<WorkspacePage> getWorkspacePages(String workspaceId){
        return getWorkspaceRequestor().getWorkspacePages(workspaceId);
    }

    /**
     * Rows are looked up by page id, while getWorkspacePages above is keyed by workspace id.
     */
    public List<WorkspacePageRow> getWorkspacePageRows(String pageId){
        return getWorkspaceRequestor().getWorkspacePageRows(pageId);
    }
}
