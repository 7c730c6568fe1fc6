/*
 * Keeps one channels tree per context in memory, fills it from the database or from channel syncs,
 * and builds autodownload, sync and JSON export on top of it. Trees are created lazily in a
 * concurrent map. getChannelsTreeModel loads a tree from the database only when it creates it,
 * while getChannelsTreeModelLoaded reloads it on every call, and network loads go through a
 * ChannelSyncManager that is created on demand and replaced once shut down. Each sync result
 * reaches this class through a listener, which queues autodownloads for the channel's media items
 * and subchannels. JSON export walks a tree flatly, writes each channel and media item under its
 * slug, and stops early once the given latch reaches zero.
 */
package com.zenveria.android.manager;

import com.google.gson.stream.JsonWriter;
import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.enums.DataSource;
import com.zenveria.android.enums.Scheme;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ChannelEntityData;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ElementCounts;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.network.PreloadThread;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.utils.AsyncFetcher;
import com.zenveria.android.utils.Priority;
import com.zenveria.android.utils.Result;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.json.JSONException;

public class ChannelsManager {

	private static final Logger logger = Logger.getLogger(ChannelsManager.class);

	/**
	 * These fields are filled by the inject call in the constructor and are null before it runs.
	 */
	@Inject transient ISettingsManager settingsManager;
	@Inject transient BaseContentSourceManager contentSourceManager;
	@Inject transient BaseMediaManager mediaManager;
	@Inject transient IDatabaseManager databaseManager;

	@Inject transient IZenveria app;

	/**
	 * Both fetchers are shared by every tree: one resolves a channel's Channel element and the
	 * other its child elements, each for a given DataSource.
	 */
	private final ChannelFetcher channelFetcher = new ChannelFetcher();
	private final ChannelElementsFetcher channelElementsFetcher = new ChannelElementsFetcher();

	/**
	 * A ConcurrentHashMap is used because the loadChannelsTreeFromNetwork overloads read and write
	 * this map without the lock that the synchronized getters hold.
	 */
	private final Map<ContextId, ChannelsTreeModel> channelsTreeModelMap = new ConcurrentHashMap<ContextId, ChannelsTreeModel>();

	/**
	 * getChannelSyncManager creates this lazily; shutdown and syncSmartChannelWithSubchannels read
	 * the field directly, so they see null before the first use.
	 */
	private ChannelSyncManager channelSyncManager;

	/**
	 * This listener is attached to every sync manager that getChannelSyncManager creates, so the
	 * elements of each sync result are passed to enqueueChannelAutoDownload.
	 */
	private final ChannelSyncManager.ChannelSyncListener channelSyncListener = new ChannelSyncManager.ChannelSyncListener() {
		@Override
		public void onChannelSyncResult(ChannelId channelId, ChannelSyncManager.ChannelSyncResult result) {
			enqueueChannelAutoDownload(channelId, result.getElements());
		}
	};

	public ChannelsManager() {
		Zenveria.getComponent().inject(this);
	}

	public ChannelSyncManager getChannelSyncManager() {
		// A shut down manager is never reused; its replacement gets the listener again, so later
		// syncs still trigger autodownload.
		if ( channelSyncManager == null || channelSyncManager.isShutdown() ) {
			channelSyncManager = new ChannelSyncManager();
			channelSyncManager.addListener(channelSyncListener);
		}
		return channelSyncManager;
	}

	public ChannelElementsFetcher getChannelElementsFetcher() {
		return channelElementsFetcher;
	}

	/**
	 * Returns the channels tree of the given context, (re)loading it from the database.
	 *
	 * @param contextId - a context id
	 * @return a channels tree, or null if no context id is given
	 */
	public synchronized ChannelsTreeModel getChannelsTreeModelLoaded(ContextId contextId) {
		if ( contextId == null ) {
			return null;
		}
		ChannelsTreeModel model = channelsTreeModelMap.get(contextId);
		if ( model == null ) {
			model = new ChannelsTreeModel(contextId);
			channelsTreeModelMap.put(contextId, model);
		}
		// Unlike getChannelsTreeModel, this runs the database load on every call and refreshes an
		// existing tree in place.
		loadChannelsTree(model.getRoot(), true, model.getContextId());
		return model;
	}

	public synchronized ChannelsTreeModel getChannelsTreeModel(ContextId contextId) {
		boolean firstLoad = false;
		ChannelsTreeModel model = channelsTreeModelMap.get(contextId);
		if ( model == null ) {
			firstLoad = true;
			model = new ChannelsTreeModel(contextId);
			channelsTreeModelMap.put(contextId, model);
		}
		// Only a newly created tree is loaded; later calls return the tree as it is, which stays
		// empty if the database had nothing for this context.
		if ( firstLoad ) {
			loadChannelsTree(model.getRoot(), true, model.getContextId());
		}
		return model;
	}

	/**
	 * Creates the tree if it is missing, then loads its root and the root's direct subchannels,
	 * running doChannelSync on the caller's thread when needed.
	 */
	public void loadChannelsTreeFromNetwork(ContextId contextId) {
		ChannelsTreeModel model = channelsTreeModelMap.get(contextId);
		if ( model == null ) {
			model = new ChannelsTreeModel(contextId);
			channelsTreeModelMap.put(contextId, model);
		}
		loadChannelsTreeFromNetwork(model.getRoot(), true, model.getContextId());
	}

	public void loadChannelsTreeFromNetwork(ContextId contextId, ChannelId channelId) {
		ChannelsTreeModel model = channelsTreeModelMap.get(contextId);
		if ( model == null ) {
			// With no tree for the context, the root is loaded from the network first and the map
			// is read again before the channel node is looked up.
			logger.e("Root node should be loaded first");
			loadChannelsTreeFromNetwork(contextId);
			model = channelsTreeModelMap.get(contextId);
		}
		ChannelsTreeModel.ChannelNode channelNode = model.findChannelNode(channelId);
		// A channel that is not in the tree is skipped without any error.
		if ( channelNode == null ) {
			return;
		}
		loadChannelsTreeFromNetwork(channelNode, true, model.getContextId());
	}

	/**
	 * Loads one node from the database: its entity data directly, and its Channel element and
	 * child elements through the fetchers with DATABASE as the source.
	 */
	private void loadChannelsTree(final ChannelsTreeModel.ChannelNode node, boolean deep, ContextId contextId) {
		ChannelId channelId = ChannelId.make(node.getChannelSlug(), contextId);

		//we should do this in any circumstances
		ChannelEntityData channelEntityData = loadChannelDataFromDatabase(channelId);

		// Only the node the walk started from gets its Channel element, because the recursion
		// below always passes deep as false.
		if ( deep ) {
			channelFetcher.fetch(channelId, new AsyncFetcher.ResultHandler<ChannelId, Channel, DataSource>() {
				// Returns true only after the element was set; a null result, or an exception from
				// getValueOrThrow, is logged and reported as false.
				@Override
				protected boolean onResult(ChannelId requestedKey, Result<Channel,DataSource> result) {
					if ( result.isNotNull() ) {
						try {
							node.setChannelElement(result.getValueOrThrow());
							return true;
						} catch (Exception ex) {
							logger.w(ex);
						}
					}
					return false;
				}
			}, false,
					DataSource.DATABASE
			);
		}

		// A node with no stored entity data is left unchanged, and its subtree is not walked.
		if ( channelEntityData != null ) {
			List<ChannelEntityData> subchannelsData;
			// Subchannel rows are queried only when the stored count is above zero; otherwise
			// updateNode gets an empty list.
			if ( channelEntityData.getChannelsCount() > 0 ) {
				subchannelsData = loadSubchannelsDataFromDatabase(channelId);
			} else {
				subchannelsData = Collections.emptyList();
			}
			node.updateNode(channelEntityData, subchannelsData);

			channelElementsFetcher.fetch(channelId, new AsyncFetcher.ResultHandler<ChannelId, List<AbstractElement>, DataSource>() {
				@Override
				protected boolean onResult(ChannelId requestedKey, Result<List<AbstractElement>,DataSource> result) {
					if ( result.isNotNull() ) {
						try {
							node.updateElements(result.getValueOrThrow());
							return true;
						} catch (Exception ex) {
							logger.w(ex);
						}
					}
					return false;
				}
			}, false,
					DataSource.DATABASE
			);

			List<ChannelsTreeModel.ChannelNode> subchannels = node.getSubchannels();
			if ( subchannels != null ) {
				// Every stored descendant is reached this way, each one loaded with deep false.
				for ( ChannelsTreeModel.ChannelNode subNode: subchannels ) {
					loadChannelsTree(subNode, false, contextId);
				}
			}
		}
	}

	/**
	 * Loads the channel node from the database or, if it has no subchannels yet, by a channel sync.
	 * If deep, its direct subchannels are loaded the same way.
	 *
	 * @param node - a channel node
	 * @param deep - whether the subchannels should be loaded too
	 * @param contextId - a context id
	 */
	private void loadChannelsTreeFromNetwork(ChannelsTreeModel.ChannelNode node, boolean deep, ContextId contextId) {
		ChannelId channelId = ChannelId.make(node.getChannelSlug(), contextId);

		ChannelEntityData channelEntityData = null;
		List<ChannelEntityData> subchannelsData = Collections.emptyList();

		// Stored data is reused only when the node has both current entity data and a Channel
		// element; in that case the subchannel rows are refreshed from the database.
		if ( node.hasActualChannelData() && node.getChannelElement() != null ) {
			channelEntityData = node.getChannelData();
			subchannelsData = loadSubchannelsDataFromDatabase(channelId);
			node.updateNode(channelEntityData, subchannelsData);
		}

		// A sync runs whenever the node still has no subchannels, whether or not stored data was
		// found, so a channel with no subchannels is synced on every call. An IOException ends the
		// load and leaves the node unchanged.
		if ( node.getSubchannels().isEmpty() ) {
			ChannelSyncManager.ChannelSyncResult syncResult;
			try {
				syncResult = getChannelSyncManager().doChannelSync(channelId);
			} catch (IOException ex) {
				logger.e(ex);
				return;
			}
			// The Channel element is set from the sync even when deep is false, but the node's
			// data is updated only when deep is true.
			node.setChannelElement(syncResult.getChannel());
			channelEntityData = syncResult.getChannelData();
			//update tree with data
			if ( channelEntityData != null && deep ) {
				subchannelsData = syncResult.getSubchannelsData();
				node.updateNode(channelEntityData, subchannelsData);
			}
		}

		// Subchannels are visited with deep false, so each one reuses its stored data or syncs
		// itself, but their own children are not visited.
		if ( channelEntityData != null && deep ) {
			List<ChannelsTreeModel.ChannelNode> subchannels = node.getSubchannels();
			if ( subchannels != null ) {
				for ( ChannelsTreeModel.ChannelNode subNode: subchannels ) {
					loadChannelsTreeFromNetwork(subNode, false, contextId);
				}
			}
		}
	}

	/**
	 * loadChannelsTree treats a null result as an unknown channel and stops at that node.
	 */
	protected ChannelEntityData loadChannelDataFromDatabase(ChannelId channelId) {
		return databaseManager.queryEntity(
				ChannelEntityData.getChannelQuery(),
				ChannelEntityData.ChannelDataQueryHelper.formatWhereArgs(channelId)
		);
	}

	/**
	 * Returns the rows of the channel's direct children.
	 */
	protected List<ChannelEntityData> loadSubchannelsDataFromDatabase(ChannelId channelId) {
		return databaseManager.queryEntities(
				ChannelEntityData.getChildrenQuery(),
				ChannelEntityData.ChildrenDataQueryHelper.formatWhereArgs(channelId)
		);
	}

	/**
	 * The field is kept after shutdown; getChannelSyncManager replaces it on the next use once
	 * isShutdown reports true.
	 */
	public void shutdown() {
		if ( channelSyncManager != null ) {
			channelSyncManager.shutdown();
			channelSyncManager.removeListener(channelSyncListener);
		}
	}

	/**
	 * Drops every tree; the next getChannelsTreeModel call for a context builds a new tree and
	 * loads it from the database.
	 */
	public void resetChannelsTrees() {
		channelsTreeModelMap.clear();
	}

	/**
	 * Are also used to enqueue next autodownloads on channel sync done.
	 *
	 * @param channelId - a channel id
	 * @param elements - a list of element, which presents a channel
	 */
	protected void enqueueChannelAutoDownload(ChannelId channelId, List<AbstractElement> elements) {
		if ( elements == null || elements.isEmpty() ) {
			return;
		}
		String contentSourceSlug = channelId.getContentSourceSlug();
		// The content source of the channel decides whether autodownload applies at all.
		if ( !contentSourceManager.getContentSource(contentSourceSlug).requireAutodownload(true) ) {
			return;
		}
		// Builds the tree and loads it from the database if this context has none yet.
		ChannelsTreeModel channelsTreeModel = getChannelsTreeModel(channelId.getContextId());

		List<AbstractElement> mediaItems = new ArrayList<AbstractElement>();
		for ( AbstractElement element: elements ) {
			// Each subchannel is preloaded with its whole subtree, and one not found in the tree
			// is skipped by the null check in preloadChannelNodeFull. All other elements are
			// gathered and preloaded in one pass.
			if ( element.isChannel() ) {
				ChannelsTreeModel.ChannelNode subNode = channelsTreeModel.findChannelNode(element.slug);
				preloadChannelNodeFull(subNode);
			} else {
				mediaItems.add(element);
			}
		}
		preloadItems(mediaItems);
	}

	/**
	 * Once per trigger, marks all elements of all channels of the tree for autodownload.
	 *
	 * @param contextId - a context id
	 */
	public void enqueueFullAutoDownload(ContextId contextId) {
		if ( fullDownloadTriggered ) {
			return;
		}
		// The flag is set before the content-source check, so even a call that the source declines
		// blocks later calls until resetFullDownload clears it.
		fullDownloadTriggered = true;

		ChannelsTreeModel channelsTreeModel = getChannelsTreeModel(contextId);
		ChannelsTreeModel.ChannelNode node = channelsTreeModel.getRoot();

		if ( !contentSourceManager.getContentSource(contextId.getContentSourceSlug()).requireAutodownload(true) ) {
			return;
		}

		// Walks the whole tree from the root and clears failed download states before preloading.
		preloadChannelNodeInitial(node);
	}

	/**
	 * Resets failed downloads and preloads all episodes in channel and subchannels
	 *
	 * @param node - a channel node
	 */
	private void preloadChannelNodeInitial(ChannelsTreeModel.ChannelNode node) {
		if ( node == null ) {
			return;
		}
		List<AbstractElement> elements = node.getElements();
		// Failed entries are set back to UNKNOWN before preloadItems hands them to PreloadThread.
		dismissFailedState(elements);
		preloadItems(elements);
		for ( ChannelsTreeModel.ChannelNode subchannel: node.getSubchannels() ) {
			preloadChannelNodeInitial(subchannel);
		}
	}

	/**
	 * Preloads all episodes in channel and subchannels
	 *
	 * @param node - channel node
	 */
	private void preloadChannelNodeFull(ChannelsTreeModel.ChannelNode node) {
		if ( node == null ) {
			return;
		}
		preloadItems(node.getElements());
		for ( ChannelsTreeModel.ChannelNode subchannel : node.getSubchannels() ) {
			preloadChannelNodeFull(subchannel);
		}
	}

	/**
	 * Only media items whose type has auto preload enabled are touched; unlike preloadItems, this
	 * does not check downloadability or live broadcasts.
	 */
	private void dismissFailedState(List<AbstractElement> elements) {
		for (AbstractElement element: elements) {
			if ( !element.isMediaItem() ) {
				continue;
			}
			MediaItem mediaItem = (MediaItem)element;

			if ( !settingsManager.shouldAutoPreload(mediaItem.getItemType()) ) {
				continue;
			}

			MediaEntry entry = mediaManager.getEpisodeMediaEntry(mediaItem);
			if ( entry != null && entry.isDownloadFailedStatus() ) {
				entry.setDownloadStatus(MediaEntry.DownloadStatus.UNKNOWN);
			}
		}
	}

	private void preloadItems(List<AbstractElement> elements) {
		if ( elements == null || elements.isEmpty() ) {
			return;
		}
		// Nothing is queued while the download service is closed.
		if ( DownloadService.isServiceClosed() ) {
			return;
		}
		DownloadService downloadService = Zenveria.getDownloadService();
		// Each element must pass four filters in order: it is a media item, auto preload is
		// enabled for its type, it is downloadable, and it is not a live broadcast episode. Items
		// that pass are handed to PreloadThread with their media entry, which may be null.
		for ( AbstractElement element: elements ) {
			if ( !element.isMediaItem() ) {
				continue;
			}
			MediaItem mediaItem = (MediaItem)element;

			if ( !settingsManager.shouldAutoPreload(mediaItem.getItemType()) ) {
				continue;
			}

			if ( !mediaItem.isDownloadable() ) {
				continue;
			}

			if ( (mediaItem instanceof Episode) && ((Episode)mediaItem).isLiveBroadcast() ) {
				continue;
			}

			MediaEntry entry = mediaManager.getEpisodeMediaEntry(mediaItem);

			PreloadThread.addDownloads(mediaItem, entry, downloadService);
		}
	}

	public ChannelSyncManager.ChannelSyncFuture enqueueChannelSync(ChannelId channelId, Priority priority) {
		return getChannelSyncManager().enqueueChannelSync(channelId, priority);
	}

	/**
	 * Goes through getChannelSyncManager, so this may create a new manager only to release its
	 * memory.
	 */
	public void releaseMemory() {
		getChannelSyncManager().releaseMemory();
	}

	/**
	 * Exports the whole tree recursively from its root with no separate playables, loading the
	 * tree from the database first if this context had none.
	 */
	public boolean buildChannelsTreeJson(ContextId contextId, JsonWriter jsonWriter,
	                                             CountDownLatch latch, Scheme playbackPlatform, String startPlaybackUrl)
			throws IOException, JSONException {
		return buildChannelsJson(Collections.singletonList(
						getChannelsTreeModel(contextId).getRoot()),
				null,
				jsonWriter, true, latch, playbackPlatform, startPlaybackUrl
		);
	}

	public boolean buildChannelsJson(
			Collection<ChannelsTreeModel.ChannelNode> channels, Collection<MediaItem> playables,
			JsonWriter jsonWriter, boolean recursive,
			CountDownLatch latch, Scheme playbackPlatform, String startPlaybackUrl
	) throws IOException, JSONException {
		// With neither channels nor playables, nothing is written and false is returned.
		if ( Utils.isEmpty(channels) && Utils.isEmpty(playables) ) {
			return false;
		}
		jsonWriter.beginObject();
		// The output is one JSON object: a version field, then one entry per playable, channel and
		// media item, each named by its slug.
		jsonWriter.name("version").value("2");

		// Only playable slugs are recorded here, so media items that also appear in channels are
		// not written a second time.
		Set<String> uniqueSlugs = new HashSet<String>();

		if ( Utils.isNotEmpty(playables) ) {
			for ( MediaItem item: playables ) {
				// When the latch is at zero, false is returned before endObject is written.
				if ( latch.getCount() == 0 ) {
					return false;
				}
				jsonWriter.name(item.slug);
				item.toJsonObject(jsonWriter, playbackPlatform, startPlaybackUrl);
				uniqueSlugs.add(item.slug);
			}
		}

		if ( Utils.isNotEmpty(channels) ) {
			for ( ChannelsTreeModel.ChannelNode channel: channels ) {
				// The return value is not used here, so after a latch stop the later channels
				// still write their own entry before their first latch check, and endObject still
				// runs.
				writeFlattenedToJson(channel,
						jsonWriter,
						recursive,
						uniqueSlugs,
						latch,
						false,
						playbackPlatform,
						startPlaybackUrl);
			}
		}
		jsonWriter.endObject();
		return true;
	}

	/**
	 * Writes the channel under its slug, then writes its elements flat into the same object, so
	 * nested channels become sibling entries. A channel with no node or no Channel element is
	 * skipped with false.
	 */
	private boolean writeFlattenedToJson(
			ChannelsTreeModel.ChannelNode channel,
			JsonWriter jsonWriter,
			boolean recursive,
			Set<String> uniqueSlugs,
			CountDownLatch latch,
			boolean fullChannels,
			Scheme playbackPlatform,
			String startPlaybackUrl
	) throws IOException, JSONException {

		if ( channel == null ) {
			return false;
		}

		Channel channelElement = channel.getChannelElement();
		if ( channelElement == null ) {
			return false;
		}

		jsonWriter.name(channel.getChannelSlug());
		channel.toJson(jsonWriter, fullChannels, playbackPlatform);

		List<AbstractElement> elements = channel.getElements();
		// A channel with elements is walked through those elements, and its subchannels are looked
		// up by slug in the node's tree; only when the element list is empty does a recursive walk
		// fall back to the subchannel nodes.
		if ( Utils.isNotEmpty(elements) ) {
			ChannelsTreeModel treeModel = channel.getTreeModel();
			for ( AbstractElement element: elements ) {
				if ( latch.getCount() == 0 ) {
					return false;
				}
				if ( element.isChannel() ) {
					if ( recursive ) {
						ChannelsTreeModel.ChannelNode nextChannel = treeModel.findChannelNode(element.slug);
						writeFlattenedToJson(nextChannel, jsonWriter, recursive, uniqueSlugs, latch, fullChannels, playbackPlatform, startPlaybackUrl);
					}
				} else if ( element instanceof MediaItem ) {
					//not needed to write same slug twice, otherwise old state will be overwritten
					if ( uniqueSlugs == null || !uniqueSlugs.contains(element.slug) ) {
						MediaItem mediaItem = (MediaItem) element;

						jsonWriter.name(element.slug);
						mediaItem.toJsonObject(jsonWriter, playbackPlatform, startPlaybackUrl);
					}
				}
			}
		} else if ( recursive ) {
			List<ChannelsTreeModel.ChannelNode> subchannels = channel.getSubchannels();
			if ( Utils.isNotEmpty(subchannels) ) {
				for ( ChannelsTreeModel.ChannelNode subnode: subchannels ) {
					if ( latch.getCount() == 0 ) {
						return false;
					}
					writeFlattenedToJson(subnode, jsonWriter, recursive, uniqueSlugs, latch, fullChannels, playbackPlatform, startPlaybackUrl);
				}
			}
		}
		return true;
	}

	/**
	 * Writes each element without a name before it: media items through toJsonObject, and
	 * subchannels through their node, found by slug in the context's tree. Elements of other
	 * kinds, and channels missing from the tree, are skipped.
	 */
	private boolean writeAsObjectsToJson(ChannelsTreeModel.ChannelNode node, JsonWriter jw, boolean fullChannels,
					Scheme playbackPlatform, String startPlaybackUrl) throws IOException, JSONException {
		if ( node == null ) {
			return false;
		}
		List<AbstractElement> elements = node.getElements();
		ChannelsTreeModel channelsTreeModel = getChannelsTreeModel(node.getChannelId().getContextId());
		if ( Utils.isNotEmpty(elements) ) {
			for ( AbstractElement element: elements ) {
				if ( element instanceof MediaItem ) {
					MediaItem mediaItem = (MediaItem)element;
					mediaItem.toJsonObject(jw, playbackPlatform, startPlaybackUrl);
				} else if ( element instanceof Channel ) {
					if ( channelsTreeModel != null ) {
						ChannelsTreeModel.ChannelNode subNode = channelsTreeModel.findChannelNode(element.slug);
						if ( subNode != null ) {
							subNode.toJson(jw, fullChannels, playbackPlatform);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Resolves a Channel per source: CACHE always yields null, NETWORK queues a HIGH priority sync
	 * and waits on its future, and DATABASE reads the stored channel.
	 */
	public class ChannelFetcher extends AsyncFetcher<ChannelId, Channel, DataSource> {
		private ChannelFetcher() {}

		@Override
		protected Channel fetchValue(ChannelId key, DataSource source) throws Exception {
			switch (source) {
				case CACHE:
					return null;
				case NETWORK:
					ChannelSyncManager.ChannelSyncResult syncResult =
							getChannelSyncManager().enqueueChannelSync(key, Priority.HIGH).get();
					return syncResult.getChannel();
				case DATABASE:
					return databaseManager.getChannel(key);
			}
			throw new IllegalArgumentException("Unsupported source");
		}
	}

	/**
	 * Tries the sources as a cascade: the in-memory cache first, then stored elements unless the
	 * source is CACHE, then an IMMEDIATE sync only for NETWORK. A non-empty result at any step is
	 * returned at once, while an empty or null result from the last allowed step is returned as it
	 * is. For example, source DATABASE with an empty cache returns the stored list without any
	 * sync.
	 */
	public class ChannelElementsFetcher extends AsyncFetcher<ChannelId, List<AbstractElement>, DataSource> {
		private ChannelElementsFetcher() {}

		@Override
		protected List<AbstractElement> fetchValue(ChannelId key, DataSource source) throws Exception {
			List<AbstractElement> result = app.getDataModel().getChannelContentFromCache(key);
			if ( result != null && !result.isEmpty() ) {
				return result;
			}
			if ( source == DataSource.CACHE ) {
				return result;
			}

			result = app.getDataModel().getChannelElements(key);
			if ( result != null && !result.isEmpty() ) {
				return result;
			}
			if ( source == DataSource.DATABASE ) {
				return result;
			}

			// Any other source fails only after both the cache and the database were checked.
			if ( source != DataSource.NETWORK ) {
				throw new IllegalArgumentException("Unsupported source");
			}

			ChannelSyncManager.ChannelSyncResult syncResult =
					getChannelSyncManager().enqueueChannelSync(key, Priority.IMMEDIATE).get();
			return syncResult.getElements();
		}
	}

	public void stopSync(ContextId contextId) {
		getChannelSyncManager().stopSync(contextId);
	}

	public void fireDeltaSync(ChannelId channelId) {
		fireDeltaSync(channelId.getContextId(), channelId);
	}

	public void fireDeltaSync(ContextId contextId, @Nullable ChannelId channelId) {
		getChannelSyncManager().fireDeltaSync(contextId, channelId);
	}

	/**
	 * These counters are delegated to the sync manager, which is created if none is live.
	 */
	public int getQueuedTasksCount() {
		return getChannelSyncManager().getQueuedTasksCount();
	}

	public boolean isSyncRunning() {
		return getChannelSyncManager().isRunning();
	}

	public int getDoneTasksCount() {
		return getChannelSyncManager().getDoneTasksCount();
	}

	/**
	 * Checks the in-memory tree first, building it from the database if needed, and reads the
	 * database only when the tree has no node or no element for the slug.
	 */
	public Channel getChannel(ItemId itemId) {
		Channel channel = null;
		ChannelsTreeModel channelsTreeModel = getChannelsTreeModel(itemId.getContextId());
		if ( channelsTreeModel != null ) {
			ChannelsTreeModel.ChannelNode channelNode = channelsTreeModel.findChannelNode(itemId.getItemSlug());
			if ( channelNode != null ) {
				channel = channelNode.getChannelElement();
			}
		}
		if ( channel == null ) {
			channel = databaseManager.getChannel(ChannelId.make(itemId.getItemSlug(), itemId.getContextId()));
		}
		return channel;
	}

	/**
	 * Queues a HIGH priority sync for every node in the tree, each parent before its subchannels;
	 * ChannelSyncManager decides the order in which they run.
	 */
	public void enqueueFullSync(ContextId contextId) {
		ChannelsTreeModel model = getChannelsTreeModel(contextId);
		ChannelsTreeModel.ChannelNode rootNode = model.getRoot();
		syncChannelWithSubchannels(rootNode);
	}

	public boolean enqueueSmartSync(ContextId contextId) {
		ChannelsTreeModel model = getChannelsTreeModel(contextId);
		if ( model != null ) {
			ChannelsTreeModel.ChannelNode rootNode = model.getRoot();
			return syncSmartChannelWithSubchannels(rootNode);
		}
		return false;
	}

	private void syncChannelWithSubchannels(ChannelsTreeModel.ChannelNode node) {
		if ( node == null ) {
			return;
		}
		getChannelSyncManager().enqueueChannelSync(node.getChannelId(), Priority.HIGH);
		List<ChannelsTreeModel.ChannelNode> subchannels = node.getSubchannels();
		if ( subchannels != null ) {
			for ( ChannelsTreeModel.ChannelNode subnode: subchannels ) {
				syncChannelWithSubchannels(subnode);
			}
		}
	}

	private boolean syncSmartChannelWithSubchannels(ChannelsTreeModel.ChannelNode node) {
		// Returns false without doing anything until a sync manager exists, because this reads the
		// field rather than calling getChannelSyncManager.
		if ( channelSyncManager == null || node == null ) {
			return false;
		}
		Channel channelElement = databaseManager.getChannel(node.getChannelId());
		if ( channelElement == null ) {
			channelElement = databaseManager.getChannel(node.getChannelId());
			if ( channelElement == null ) {
				return false;
			}
		}

		// For a smart channel, element counts are recomputed from its stored content and saved in
		// its entity data, and its subchannels are not visited. Any other channel recurses into
		// its subchannels, and the first false result stops the walk and is returned.
		if ( channelElement.isSmart() ) {
			List<AbstractElement> children = databaseManager.getChannelContent(node.getChannelId());
			ElementCounts counts = new ElementCounts();
			counts.count(children);

			ChannelEntityData channelEntityData = node.getChannelData();
			channelEntityData.setElementCounts(counts);

			databaseManager.saveEntity(channelEntityData);
		} else {
			List<ChannelsTreeModel.ChannelNode> subchannels = node.getSubchannels();
			if ( subchannels != null ) {
				for ( ChannelsTreeModel.ChannelNode subnode: subchannels ) {
					if ( !syncSmartChannelWithSubchannels(subnode) ) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Set by enqueueFullAutoDownload; resetFullDownload returns the old value and clears it, which
	 * allows the next full autodownload.
	 */
	private boolean fullDownloadTriggered = false;

	public boolean resetFullDownload() {
		boolean result = fullDownloadTriggered;
		fullDownloadTriggered = false;
		return result;
	}

	/**
	 * Delegates to the tree, loading it from the database first if this context had none.
	 */
	public List<ChannelsTreeModel.ChannelNode> getHierarchy(String itemSlug, ContextId contextId) {
		ChannelsTreeModel channelsTreeModel = getChannelsTreeModel(contextId);
		return channelsTreeModel.getHierarchy(itemSlug);
	}

	/**
	 * Performs a channel sync and hands its result to the sync manager to be stored.
	 *
	 * @param channelSlug - a channel slug
	 * @param contextId - a context id
	 * @return a sync result
	 *
	 * @throws IOException if the sync failed
	 */
	public ChannelSyncManager.ChannelSyncResult doChannelSyncWithStore(String channelSlug, ContextId contextId) throws IOException {
		ChannelId channelId = ChannelId.make(channelSlug, contextId);
		ChannelSyncManager channelSyncManager = getChannelSyncManager();
		ChannelSyncManager.ChannelSyncResult result = channelSyncManager.doChannelSync(channelId);
		// A result that carries an exception becomes an IOException before anything is stored, so
		// onChannelSyncDone only receives results without one.
		if ( result.getException() != null ) {
			throw new IOException(result.getException());
		}
		channelSyncManager.onChannelSyncDone(channelId, result);
		return result;
	}

}
