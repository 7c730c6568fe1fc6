/*
 * Queues, runs and caches content syncs for single channels, and runs a background delta-sync loop
 * that marks channels stale and enqueues them. Callers of enqueueChannelSync receive a future that
 * either is already complete (shutdown, cached, offline or paused) or is shared by every caller
 * asking for the same channel. Tasks pass from tasksQueue or immediatePriorityTask into
 * runningTasks through fireTaskQueueExecutor. Each ChannelSyncTask calls doChannelSync, which
 * fetches or computes elements and writes them in one database transaction, and then
 * onChannelSyncDone, which updates the tree model, chains unsynced subchannels and preloads
 * thumbnails. A finished task caches a result without an exception for CACHE_TIMEOUT ms, notifies
 * its listeners and starts the next queued task.
 */
package com.zenveria.android.manager;

import android.net.TrafficStats;
import android.os.Process;
import android.util.Pair;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.MetricsProvider;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.ConnectionType;
import com.zenveria.android.event.ChannelSyncResultEvent;
import com.zenveria.android.event.CreateDeleteMediaItemEvent;
import com.zenveria.android.event.PostActionEvent;
import com.zenveria.android.exception.AuthenticationException;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.exception.MediaNotAvailableException;
import com.zenveria.android.exception.OfflineException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.model.ChannelEntityData;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ElementCounts;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.network.handler.ContentUpdatesResponse;
import com.zenveria.android.network.parser.GetChannelContentParser;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.SupportingItem;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.media.MediaMode;
import com.zenveria.android.provider.SmartContentProvider;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.Priority;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;
import javax.inject.Inject;

import okhttp3.Response;

public class ChannelSyncManager {
	private static final Logger L = Logger.getLogger(ChannelSyncManager.class);
	private final static boolean LOG = false;
	private final static boolean TRACE = false;

	/**
	 * How long, in milliseconds, a result without an exception stays in resultsCache after its
	 * task finishes; CleanerTimerTask removes it afterwards.
	 */
	private final static long CACHE_TIMEOUT = 3000L;

	@Inject transient IZenveria app;
	@Inject transient BaseContentSourceManager contentSourceManager;
	@Inject transient INetworkManager networkManager;
	@Inject transient BaseMediaManager mediaManager;
	@Inject transient IDatabaseManager databaseManager;
	@Inject transient ChannelsManager channelsManager;
	@Inject transient ISettingsManager settingsManager;
	@Inject transient DrawableManager drawableManager;

	@Inject
	MetricsProvider metricsProvider;

	private final AtomicInteger onSyncDoneCounter = new AtomicInteger();
	/**
	 * Tasks handed to the executor, keyed by QueueKey; keys compare equal by channel alone, so a
	 * fresh QueueKey(channelId) finds the running task whatever its priority.
	 */
	private final Map<QueueKey, ChannelSyncTask> runningTasks = new ConcurrentHashMap<QueueKey, ChannelSyncTask>();
	/**
	 * Waiting tasks sorted by QueueKey.compareTo, so firstKey() is the task with the largest
	 * priority value.
	 */
	private final ConcurrentSkipListMap<QueueKey, ChannelSyncTask> tasksQueue = new ConcurrentSkipListMap<QueueKey, ChannelSyncTask>();
	/**
	 * At most one task requested with Priority.IMMEDIATE; it is kept outside tasksQueue and
	 * fireTaskQueueExecutor starts it before anything queued.
	 */
	private ChannelSyncTask immediatePriorityTask;
	/**
	 * Results of recent successful syncs by channel; enqueueChannelSync returns them without a
	 * network call until CleanerTimerTask or releaseMemory removes them.
	 */
	private final Map<ChannelId, ChannelSyncResult> resultsCache = new ConcurrentHashMap<ChannelId, ChannelSyncResult>();

	private final List<ChannelSyncListener> listeners = Collections.synchronizedList(new ArrayList<ChannelSyncListener>(5));

	/**
	 * Version hashes of documents and episodes, filled from the database on first use and then
	 * updated as each sync sees new hashes.
	 */
	private final Map<ItemId, String> itemVersions = new HashMap<ItemId, String>();

	private volatile boolean isPaused;
	private volatile boolean shutdown;

	/**
	 * Number of tasks from tasksQueue allowed in runningTasks at once; an immediate task is
	 * started without this check.
	 */
	private static final int RUNNING_TASKS_LIMIT = 1;
	private TimerTask queueCheckerTask;

	/**
	 * Revision last reported by getContentUpdates; executeDeltaSync sends it and stops polling
	 * once the server returns the same value.
	 */
	private volatile String lastRevisionId;
	/**
	 * A single thread, so delta-sync loops requested by fireDeltaSync run one after another and
	 * never overlap.
	 */
	private final Executor serialExecutor = Executors.newFixedThreadPool(1, Utils.newThreadFactory("[Zenveria-deltaSync]"));
	/**
	 * Subchannels found with a sync time of 0 waiting to be synced; onChannelSyncDone enqueues at
	 * most one of them per finished sync, which chains them one after another.
	 */
	private final Queue<ChannelId> syncChannelIds = new LinkedList<>();

	private final AtomicInteger enqueueChannelSyncCounter = new AtomicInteger();

	public ChannelSyncManager() {
		Zenveria.getComponent().inject(this);
	}

	/**
	 * The checks run in this order: shutdown, cache, offline, paused, so a cached result is still
	 * returned while offline. When paused, the returned result has neither data nor an exception.
	 * Otherwise the caller joins the immediate task, a running task or a queued task for the same
	 * channel, or gets a new one. Example: a channel synced 2 s ago returns its cached
	 * ReadyChannelSyncFuture; at 4 s the entry is gone and a new task is created.
	 */
	ChannelSyncFuture enqueueChannelSync(final ChannelId channelId, final Priority priority) {
		if (shutdown) {
			return new ReadyChannelSyncFuture(channelId, new ChannelSyncResult(new InterruptedException("shutdown")));
		}

		final int syncId = enqueueChannelSyncCounter.incrementAndGet();
		L.d("enqueueChannelSync[#%d]: priority=%s, channel=%s", syncId, priority, channelId);

		final ChannelSyncResult cachedResult = resultsCache.get(channelId);
		if (cachedResult != null) {
			L.d("enqueueChannelSync[#%d] found in cache %s", syncId, cachedResult.getChannelData());
			return new ReadyChannelSyncFuture(channelId, cachedResult);
		}

		if (app.isOffline()) {
			return new ReadyChannelSyncFuture(channelId, new ChannelSyncResult(new OfflineException()));
		}

		if (isPaused) {
			L.d("enqueueChannelSync[#%d]: sync is paused, not syncing %s", syncId, channelId);
			return new ReadyChannelSyncFuture(channelId, new ChannelSyncResult(null));
		}

		ChannelSyncTask task;
		boolean newTask = false;
		// A request for the channel that is already the immediate task only shares it; its
		// priority is not changed.
		if (immediatePriorityTask != null && immediatePriorityTask.getChannelId().equals(channelId)) {
			task = immediatePriorityTask;
		} else {
			final QueueKey queueKey = new QueueKey(channelId);
			// A running task is shared as it is; it is not re-queued.
			task = runningTasks.get(queueKey);
			if (task == null) {
				// tasksQueue is ordered by priority rather than channel, so finding a queued task
				// for this channel needs a linear scan.
				for (final ChannelSyncTask queuedTask : tasksQueue.values()) {
					if (queuedTask.getChannelId().equals(channelId)) {
						task = queuedTask;
						break;
					}
				}
				if (task == null) {
					task = new ChannelSyncTask(queueKey);
					newTask = true;
				}
				// For an existing queued task the third argument is true, so the task is taken out
				// of the queue and re-keyed with the new priority, which can raise its priority
				// but never lower it.
				enqueueTask(task, priority, !newTask);
			}
		}
		// Each caller adds one use; ChannelSyncTask.cancel only really cancels once every caller
		// has cancelled.
		task.incrementUseCount();
		final DeferredChannelSyncFuture future = new DeferredChannelSyncFuture(channelId, task);
		task.addListener(future);
		// Only a newly created task triggers the executor; a joined task is already queued or
		// running and will be started or finished through done().
		if (newTask) {
			fireTaskQueueExecutor(null, priority);
		}
		return future;
	}

	/**
	 * Puts a task in the queue, or makes it the immediate task. An IMMEDIATE request replaces
	 * immediatePriorityTask, and the task it replaces goes into tasksQueue in its place. The key's
	 * priority is changed only while the key is out of tasksQueue, because changing it inside the
	 * skip list would break the ordering.
	 */
	private void enqueueTask(final ChannelSyncTask task, final Priority priority, final boolean newPriority) {
		ChannelSyncTask submituTask;
		long oldPriorityTime = -1;
		if (newPriority) {
			tasksQueue.remove(task.getQueueKey());
			oldPriorityTime = task.getQueueKey().priority;
		}
		submituTask = null;
		if (priority == Priority.IMMEDIATE) {
			final ChannelSyncTask oldTask = immediatePriorityTask;
			submituTask = oldTask != null ? oldTask : null;
			immediatePriorityTask = task;
		} else {
			submituTask = task;
		}
		if (submituTask != null) {
			final long time = priority.toLong(System.currentTimeMillis());
			// Keeps whichever is larger: the previous key priority or the new one. Example: old
			// 500 and new 300 keep 500; -1 (a brand-new task) always loses to the new value.
			final long newPriorityTime = oldPriorityTime <= time ? time : oldPriorityTime;
			final QueueKey queueKey = submituTask.getQueueKey();
			queueKey.setPriority(newPriorityTime);
			tasksQueue.put(queueKey, submituTask);
		}
	}

	/**
	 * Picks at most one task to start: the immediate task first (dropping it if it is the task
	 * that just finished), otherwise the first queued key if a slot is free. When every slot is
	 * busy, the method retries after 1000 ms through a timer task, replacing any retry already
	 * pending. doneTask is non-null only when called from ChannelSyncTask.done().
	 */
	private void fireTaskQueueExecutor(@Nullable final ChannelSyncTask doneTask, final Priority priority) {
		ChannelSyncTask task = immediatePriorityTask;
		if (task != null) {
			if (task == doneTask) { // pick it only once
				task = null;
			}
			immediatePriorityTask = null;
		}

		if (task == null && !tasksQueue.isEmpty()) {
			// runningTasks.size() is compared with RUNNING_TASKS_LIMIT; with a limit of 1, a
			// queued task starts only when nothing else is running.
			if (runningTasks.size() < RUNNING_TASKS_LIMIT) {
				final QueueKey key = tasksQueue.firstKey();
				task = tasksQueue.remove(key);
			} else {
				if (queueCheckerTask != null) {
					queueCheckerTask.cancel();
				}

				// all slots are busy, check the queue again later
				queueCheckerTask = new TimerTask() {
					private AtomicBoolean cancelled = new AtomicBoolean();

					@Override
					public void run() {
						if (cancelled.get()) {
							return;
						}
						fireTaskQueueExecutor(null, Priority.NORMAL);
					}

					@Override
					public boolean cancel() {
						cancelled.set(true);
						return super.cancel();
					}
				};

				Zenveria.schedule(queueCheckerTask, 1000L);
			}
		}

		// Registering in runningTasks before execution lets enqueueChannelSync and stopSync see
		// the task as running from this point on.
		if (task != null) {
			runningTasks.put(task.getQueueKey(), task);
		}

		if (task != null) {
			final long time = priority.toLong(System.currentTimeMillis());
			Zenveria.executeSyncChannel(task, time);
			L.d("Queue size=%d", tasksQueue.size());
		}
	}

	/**
	 * Synchronized, so syncs on this manager run one at a time even if several tasks execute
	 * together. A token failure or shutdown gives an exception result without a request.
	 * IOException from the network is thrown to the task; a RuntimeException becomes an exception
	 * result. A successful result holds the root channel, its entity data, its subchannel entities
	 * and the elements.
	 */
	synchronized ChannelSyncResult doChannelSync(ChannelId channelId) throws IOException {
		ChannelSyncResult result;
		if (!networkManager.ensureTokenValid()) {
			result = new ChannelSyncResult(new Exception("Token is not valid"));
			return result;
		}

		final String contentSourceSlug = channelId.getContentSourceSlug();
		final String channelSlug = channelId.getChannelSlug();
		final String userId = channelId.getUserId();

		final ContentSource source = contentSourceManager.getContentSource(contentSourceSlug);
		// An unknown content source defaults to requiring SSL.
		final boolean requiresSSL = source == null || source.requiresSSL();
		final NetworkManager.ApiUrlHolder contentUrlHolder = networkManager.getChannelContentUrlHolder(contentSourceSlug, channelSlug, userId, requiresSSL);

		// Checked after building the URL and before any request, so a shutdown during setup gives
		// an interrupted result that onChannelSyncDone ignores.
		if (shutdown) {
			return new ChannelSyncResult(new InterruptedException("shutdown"));
		}

		// Tags this thread's socket traffic for TrafficStats accounting; the finally block clears
		// the tag so pooled threads do not keep it.
		TrafficStats.setThreadStatsTag(12);
		Response response = null;
		try {
			final Channel rootChannel;
			final long updateTime;
			final GetChannelContentParser parser;
			final List<AbstractElement> dbElements;
			final boolean success;
			Channel baseChannelPlaceholder = databaseManager.getChannel(channelId);
			// Regular channels, and channels not yet in the database, are fetched from the server
			// and parsed. Smart channels are built locally from their search term, with the stored
			// channel used as root, no parser, and the current time as sync time.
			if (baseChannelPlaceholder == null || !baseChannelPlaceholder.isSmart()) {
				parser = new GetChannelContentParser();
				parser.setRelatives(channelSlug, userId, contentSourceSlug);

				networkManager.ensureTokenValid();
				response = networkManager.openHttpPostConnection(contentUrlHolder, true);
				final InputStream inputStream = response.body().byteStream();
				dbElements = parser.parseGetChannelContentResponse(inputStream);

				success = parser.isSuccess();

				if (success) {
					rootChannel = parser.getRootChannel();
					updateTime = parser.getUpdateTime();
				} else {
					rootChannel = null;
					updateTime = 0;
				}
			} else {
				updateTime = System.currentTimeMillis();
				SmartContentProvider smartContentProvider = new SmartContentProvider();
				String searchTerm = baseChannelPlaceholder.getSmartTerm();
				dbElements = smartContentProvider.getSmartContent(searchTerm, channelId.getContextId());
				rootChannel = baseChannelPlaceholder;
				parser = null;
				success = true;
			}

			if (!success) {
				// Only the server path can fail here; without a parser exception a generic one is
				// used.
				final Exception exception = parser == null ? null : parser.getException();
				result = new ChannelSyncResult(exception == null ? new Exception("getChannelsAndEpisodes was unsuccesfull") : exception);
			} else {
				ChannelEntityData channelData;
				String parentSlug;

				// The parent slug from the response is kept only when the tree has no parent node
				// for this channel.
				parentSlug = rootChannel.parentSlug;

				final ChannelsTreeModel model = channelsManager.getChannelsTreeModel(ContextId.of(channelId));
				final ChannelsTreeModel.ChannelNode node = model.findChannelNode(channelId);
				final Map<String, AbstractElement> existingElements = new HashMap<String, AbstractElement>();
				if (node != null) {
					final ChannelsTreeModel.ChannelNode parentNode = node.getParentNode();
					if (parentNode != null) {
						parentSlug = parentNode.getChannelSlug();
					}

					channelData = node.getChannelData();
					final List<AbstractElement> existingChannelElements;
					// Elements come from the tree node when it holds actual data, otherwise from
					// the data model; they are indexed by slug so new elements can be matched to
					// old ones.
					if (node.hasActualChannelData()) {
						existingChannelElements = node.getElements();
					} else {
						existingChannelElements = app.getDataModel().getChannelElements(channelId);
					}
					if (Utils.isNotEmpty(existingChannelElements)) {
						for (AbstractElement element : existingChannelElements) {
							existingElements.put(element.slug, element);
						}
					}
				} else {
					channelData = null;
				}

				final ElementCounts elementCounts = new ElementCounts();
				elementCounts.count(dbElements);

				if (channelData != null) {
					channelData.setElementCounts(elementCounts);
				} else {
					channelData = new ChannelEntityData(channelId, parentSlug, elementCounts);
				}

				channelData.setSyncTime(updateTime);
				List<ChannelEntityData> subchannelEntities = null;
				// Each element keeps the stored update time if its version is unchanged. A media
				// item with no earlier slug match posts a creation event. Each subchannel gets an
				// entity data object: the one from the tree, or a new one parented to this
				// channel.
				for (final Iterator<AbstractElement> iterator = dbElements.iterator(); iterator.hasNext(); ) {
					final AbstractElement element = iterator.next();

					final AbstractElement existingElement = existingElements.get(element.slug);
					if (existingElement != null && existingElement.sameVersion(element)) { // reuse existing timestamp
						element.setUpdateTime(existingElement.getUpdateTime());
					}

					if (existingElement == null && element.isMediaItem()) {
						app.postEvent(new CreateDeleteMediaItemEvent((MediaItem) element, true));
					}

					if (element.isChannel()) {
						ChannelEntityData subchannelEntity;
						final ChannelsTreeModel.ChannelNode subchannelNode = model.findChannelNode(element.slug);
						if (subchannelNode != null) {
							subchannelEntity = subchannelNode.getChannelData();
						} else {
							subchannelEntity = null;
						}
						if (subchannelEntity == null) {
							final ChannelId subchannelId = channelId.make(element.slug);
							subchannelEntity = new ChannelEntityData(subchannelId, channelId);
						}
						if (subchannelEntities == null) {
							subchannelEntities = new ArrayList<ChannelEntityData>();
						}
						subchannelEntities.add(subchannelEntity);
					}
				}
				if (subchannelEntities == null) {
					subchannelEntities = Collections.emptyList();
				}

				// With a parser, the parser's full element list is stored, which is not
				// necessarily the same list as dbElements; smart channels store dbElements.
				storeToDatabase(channelId, channelData, subchannelEntities, (parser == null ? dbElements : parser.getElements()), parser);

				// Drops the data model's cached elements so later reads see what was just stored.
				app.getDataModel().removeFromCache(channelId);

				result = new ChannelSyncResult(rootChannel, channelData, subchannelEntities, dbElements);
			}
		} catch(RuntimeException e) {
			L.e("doChannelSync(): channelId = " + channelId + " failed with exception", e);
			result = new ChannelSyncResult(e);
		} finally {
			Utils.close(response);
			TrafficStats.clearThreadStatsTag();
		}

		return result;
	}

	/**
	 * Runs on the task thread right after doChannelSync. Interrupted results return before
	 * anything else, with no event posted. Otherwise the node gets the new data, subchannels never
	 * synced are flagged and queued, and a ChannelSyncResultEvent is posted even if the tree
	 * update throws. Thumbnails for the elements are then preloaded unless shutdown or preloading
	 * is not allowed.
	 */
	void onChannelSyncDone(ChannelId channelId, ChannelSyncResult syncResult) {
		onSyncDoneCounter.incrementAndGet();

		if (syncResult.isInterrupted()) {
			return;
		}

		try {
			if (shutdown) {
				return;
			}
			final ChannelsTreeModel model = channelsManager.getChannelsTreeModel(ContextId.of(channelId));
			final ChannelsTreeModel.ChannelNode node = model.findChannelNode(channelId);
			if (node != null) {
				model.updateChannelData(node, syncResult); // set node channel data

				final List<ChannelEntityData> subchannelsData = syncResult.getSubchannelsData();
				if (subchannelsData != null) {
					for (ChannelEntityData subchannelData : subchannelsData) {
						if (shutdown) {
							break;
						}

						// A sync time of 0 marks a subchannel that has never been synced; its
						// subtree is flagged for update, and its id is queued once only thanks to
						// the contains check.
						if (subchannelData.getSyncTime() == 0) {
							final ChannelId subchannelId = subchannelData.getChannelId();
							setRequireFullSyncFlags(model.findChannelNode(subchannelId));

							if (!syncChannelIds.contains(subchannelId)) {
								syncChannelIds.add(subchannelId);
							}
						}
					}
				}
			} else {
				L.d("ChannelNode for %s not found", channelId);
			}

		} finally {
			app.postEvent(new ChannelSyncResultEvent(channelId, syncResult));

			// Starts at most one chained subchannel per finished sync at BACKGROUND priority.
			// Example: subchannels A, B and C are queued; A is enqueued now, B when A's sync
			// finishes, C after B.
			if (!syncChannelIds.isEmpty()) {
				enqueueChannelSync(syncChannelIds.poll(), Priority.BACKGROUND);
			}
		}

		if (syncResult.isInterrupted() || shutdown) { // case when channel was shutdown
			return;
		}

		if (!isThumbImagePreloadingAllowed()) {
			return;
		}

		final BrowseModel browseModel = settingsManager.getBrowseModel(true);
		final int thumbSize = browseModel == BrowseModel.GRID ? metricsProvider.getDesiredGridThumbnailSize() : metricsProvider.getDesiredListThumbnailSize();

		// A set, so elements that map to the same sized image URL are preloaded once.
		final Set<String> thumbUrls = new HashSet<>(syncResult.getElements().size());
		for (AbstractElement element : syncResult.getElements()) {
			thumbUrls.add(DrawableManager.getImageUrl(element.getImageUrl(), thumbSize));
		}

		if (thumbUrls.size() > 0) {

			// Shutdown is checked before each preload so a long list stops early.
			for (String imageName : thumbUrls) {
				if (shutdown) { // case when channel was shutdown
					return;
				}

				try {
					drawableManager.preloadThumbImageIfNotExists(imageName, false, Priority.BACKGROUND);
				} catch (IOException e) {
					L.w(e);
				}
			}
		}

	}

	private boolean isThumbImagePreloadingAllowed() {
		// Allowed only when external storage is ready and either cellular downloads are permitted
		// (tested with a one-byte size) or the connection is Wi-Fi.
		return Zenveria.isExternalStorageReady && (settingsManager.canDownloadOnCellular(1L /*arbitrary file size*/) || NetworkManager.getNetworkConnectionType() == ConnectionType.WIFI);
	}

	/**
	 * Everything is written in one transaction. Elements are saved, with downloads of items whose
	 * version changed erased. Channel and persistable subchannel data are saved, then the parser's
	 * formats, media modes and supporting items. Finally, stored episodes and shows of this
	 * channel whose slugs are not in the new set are deleted. A RuntimeException leaves the
	 * transaction unmarked, so endTransaction rolls it back, and is then rethrown.
	 */
	private void storeToDatabase(final ChannelId channelId, final ChannelEntityData channelData, final List<ChannelEntityData> subchannelsData, final List<AbstractElement> elements, @Nullable final GetChannelContentParser parser) {
		databaseManager.beginTransaction();

		try {
			updateItemsIfRequired(elements);

			final Set<String> actualElementSlugs = new HashSet<String>(elements.size());
			for (final AbstractElement element : elements) {
				actualElementSlugs.add(element.slug);
			}

			databaseManager.saveEntity(channelData);
			for (final ChannelEntityData data : subchannelsData) {
				if (data.isPersistable()) {
					databaseManager.saveEntity(data);
				}
			}

			if (parser != null) {
				databaseManager.saveDocumentFormatsToDatabase(parser.getDocumentFormats());

				MediaMode.emptyInstance().saveToDatabase(parser.getMediaModes());

				for (final SupportingItem supportingItem : parser.getSupportingItems()) {
					supportingItem.saveToDatabase();
				}
			}

			// adding actual playing episode
			final String contentSourceSlug = channelId.getContentSourceSlug();
			final String channelSlug = channelId.getChannelSlug();
			final String user = channelId.getUserId();
			final PlayerManagerService playerService = Zenveria.getPlayerManager(false);
			if (playerService != null) {
				final Episode episode = playerService.getLoadedEpisode();
				// The episode loaded in the player is kept if it belongs to this channel, content
				// source and user, so the deletion below does not remove what is playing.
				if (episode != null && channelSlug.equals(episode.parentSlug) && contentSourceSlug.equals(episode.contentSourceSlug) && user.equals(episode.getUser())) {
					actualElementSlugs.add(episode.slug);
				}
			}

			// Called for each media entry removed with an old item: its stored media is erased if
			// the store exists, and a deletion event is posted for the media item. A missing item
			// is only logged.
			databaseManager.deleteOldChannelsShowsEpisodes(channelSlug, actualElementSlugs, mediaEntry -> {
				if (mediaEntry != null) {
					final MediaStore store = app.getMediaStore(mediaEntry.getStoreType());
					if (store != null) {
						try {
							store.eraseMediaEntry(mediaEntry.getItemId());
						} catch (MediaNotAvailableException e) {
							L.w("Can't erase media entry", e);
						}
					}

					try {
						final MediaItem mediaItem = mediaManager.getMediaItem(mediaEntry.getItemId());
						app.postEvent(new CreateDeleteMediaItemEvent(mediaItem, false));
					} catch (ItemNotFoundException e) {
						L.e(e);
					}
				}
			});

			databaseManager.setTransactionSuccessful();
		} catch(RuntimeException e) {
			L.e(e);
			throw e;
		} finally {
			databaseManager.endTransaction();
		}
	}

	/**
	 * Saves every element. For documents and episodes it also compares the version hash with the
	 * known one. When an item already had a different version and has a media entry, the download
	 * is cancelled and erased, the status reset to UNKNOWN and an ERASED event posted. Example:
	 * known hash "a", new hash "b" erases the download; no known hash only records "b".
	 */
	private void updateItemsIfRequired(List<AbstractElement> newElements) {
		final PostActionEvent postActionEvent = new PostActionEvent(PostActionEvent.Action.ERASED, new Pair<>("response", "sync"));
		for (AbstractElement element : newElements) {
			if (element instanceof Document || element instanceof Episode) {
				// Filled lazily on the first document or episode, and again whenever the map is
				// empty.
				if (itemVersions.isEmpty()) {
					itemVersions.putAll(databaseManager.getItemVersions());
				}
				final ItemId itemId = ItemId.of(element);
				final String knownVersion = itemVersions.get(itemId);
				if (!element.getVersionHash().equals(knownVersion)) {
					// an item first seen has no older version: what is being downloaded of it is current
					final MediaEntry mediaEntry = knownVersion == null ? null : mediaManager.getMediaEntry(itemId);
					if (mediaEntry != null) {
						mediaEntry.removeFromDownloaderAndErase();
						mediaEntry.setDownloadStatus(MediaEntry.DownloadStatus.UNKNOWN);
						app.postEvent(postActionEvent);
					}
					itemVersions.put(ItemId.of(element), element.getVersionHash());
				}
			}

			element.saveToDatabase();
		}
	}

	void addListener(ChannelSyncListener listener) {
		listeners.add(listener);
	}

	void removeListener(ChannelSyncListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Besides clearing cached results, removes cancelled tasks from the helper timer's queue.
	 */
	void releaseMemory() {
		resultsCache.clear();
		final Timer helperTimer = Zenveria.getHelperTimer();
		if (helperTimer != null) {
			helperTimer.purge();
		}
	}

	/**
	 * Only blocks new requests in enqueueChannelSync; queued and running tasks continue.
	 */
	public void pause() {
		isPaused = true;
	}

	public void resume() {
		isPaused = false;
	}

	/**
	 * Every queued and running task is cancelled for all its users, so each task's done() runs and
	 * its futures see a cancellation. The flag also makes later requests return a shutdown result
	 * at once.
	 */
	void shutdown() {
		L.d("Shutting down ChannelSyncManager");

		shutdown = true;

		List<ChannelSyncTask> allTasks = new ArrayList<>(tasksQueue.size() + runningTasks.size());
		if (tasksQueue.size() > 0) {
			allTasks.addAll(tasksQueue.values());
		}
		if (runningTasks.size() > 0) {
			allTasks.addAll(runningTasks.values());
		}

		for (ChannelSyncTask task : allTasks) {
			task.cancelForAll();
		}

		tasksQueue.clear();
		if (queueCheckerTask != null) {
			queueCheckerTask.cancel();
		}

		releaseMemory();
	}

	/**
	 * Cancels every running and queued task whose channel belongs to the context. Running tasks
	 * leave runningTasks inside cancel(); queued ones are removed here through the iterator.
	 */
	void stopSync(ContextId contextId) {
		for (Iterator<ChannelSyncTask> iterator = runningTasks.values().iterator(); iterator.hasNext();) {
			ChannelSyncTask task = iterator.next();
			if (task.getChannelId().isContext(contextId)) {
				task.cancelForAll();
			}
		}

		for (Iterator<ChannelSyncTask> iterator = tasksQueue.values().iterator(); iterator.hasNext();) {
			ChannelSyncTask task = iterator.next();
			if (task.getChannelId().isContext(contextId)) {
				task.cancelForAll();
				iterator.remove();
			}
		}
	}

	boolean isShutdown() {
		return shutdown;
	}

	/**
	 * Requests one delta-sync loop on the serial executor at background thread priority. The loop
	 * repeats while executeDeltaSync returns true; an authentication or IO failure only logs and
	 * ends this loop.
	 */
	void fireDeltaSync(final ContextId contextId, @Nullable final ChannelId currentChannelId) {
		serialExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				try {
					boolean again;
					do {
						again = executeDeltaSync(contextId, currentChannelId);
					} while (again);
				} catch (AuthenticationException e) {
					L.w(e);
				} catch (IOException e) {
					L.w(e);
				}
			}
		});
	}

	/**
	 * Returns true to poll again and false to stop. A null response asks for another poll. An
	 * unchanged revision stops the loop, but first enqueues the current channel at HIGH if it has
	 * no data or was never synced. A new revision flags either the whole tree (empty update set)
	 * or the listed channels, stores the revision, enqueues the current channel at HIGH if it is
	 * affected, enqueues the root if it was flagged, and polls again.
	 */
	private boolean executeDeltaSync(final ContextId contextId, ChannelId currentChannelId) throws AuthenticationException, IOException {
		final ContentUpdatesResponse updatesResponse = networkManager.getContentUpdates(contextId, lastRevisionId);
		if (updatesResponse == null) {
			return true;
		}

		final String revisionId = updatesResponse.getRevisionId();
		final ChannelsTreeModel model = channelsManager.getChannelsTreeModel(contextId);
		if (Utils.equalNotNull(revisionId, lastRevisionId)) {
			if (currentChannelId != null) {
				final ChannelsTreeModel.ChannelNode currentChannelNode = model.findChannelNode(currentChannelId);
				if (currentChannelNode != null) {
					final ChannelEntityData channelData = currentChannelNode.getChannelData();
					if (channelData == null || channelData.getSyncTime() == 0) {
						enqueueChannelSync(currentChannelId, Priority.HIGH);
					}
				}
			}
			return false;
		}
		L.d("deltaSync revision changed: %s", revisionId);

		// we received some updates
		final Set<String> updatedChannelSlugs = updatesResponse.getUpdatedChannels();
		final boolean fullSync = updatedChannelSlugs.isEmpty();
		if (fullSync) {
			setRequireFullSyncFlags(model);
		} else {
			// Listed channels are flagged only if their flag is NONE, so other flags already set
			// are kept.
			setRequireSyncFlags(model, updatedChannelSlugs);
		}

		lastRevisionId = revisionId;

		if (currentChannelId != null && (fullSync || updatedChannelSlugs.contains(currentChannelId.getChannelSlug()))) {
			final ChannelsTreeModel.ChannelNode currentChannelNode = model.findChannelNode(currentChannelId);
			if (currentChannelNode != null) {
				// The current channel is enqueued directly, so its flag is cleared.
				currentChannelNode.setUpdateFlag(ChannelsTreeModel.UpdateFlag.NONE);
			}
			enqueueChannelSync(currentChannelId, Priority.HIGH);
		}

		checkAndEnqueueSync(model);
		return true;
	}

	/**
	 * Overload that flags the whole tree, starting from its root.
	 */
	private void setRequireFullSyncFlags(final ChannelsTreeModel model) {
		setRequireFullSyncFlags(model.getRoot());
	}

	/**
	 * Recursively flags this node and all its descendants for update.
	 */
	private void setRequireFullSyncFlags(final ChannelsTreeModel.ChannelNode node) {
		node.setUpdateFlag(ChannelsTreeModel.UpdateFlag.UPDATE_CHANNEL);
		final List<ChannelsTreeModel.ChannelNode> subnodes = node.getSubchannels();
		if (Utils.isNotEmpty(subnodes)) {
			for (ChannelsTreeModel.ChannelNode subchannelNode : subnodes) {
				setRequireFullSyncFlags(subchannelNode);
			}
		}
	}

	private void setRequireSyncFlags(final ChannelsTreeModel model, final Collection<String> channels) {
		for (String channelSlug : channels) {
			final ChannelsTreeModel.ChannelNode channelNode = model.findChannelNode(channelSlug);
			if (channelNode != null) {
				channelNode.compareAndSetUpdateFlag(ChannelsTreeModel.UpdateFlag.NONE, ChannelsTreeModel.UpdateFlag.UPDATE_CHANNEL);
			}
		}
	}

	/**
	 * Clears the root's flag and enqueues the root only if the flag it replaced was
	 * UPDATE_CHANNEL.
	 */
	private void checkAndEnqueueSync(final ChannelsTreeModel model) {
		final ChannelsTreeModel.ChannelNode rootChannel = model.getRoot();
		final ChannelsTreeModel.UpdateFlag flag = rootChannel.setUpdateFlag(ChannelsTreeModel.UpdateFlag.NONE);
		if (flag == ChannelsTreeModel.UpdateFlag.UPDATE_CHANNEL) {
			enqueueChannelSync(rootChannel.getChannelId(), Priority.NORMAL);
		}
	}

	/**
	 * Counts only tasksQueue, excluding the immediate task and running tasks.
	 */
	int getQueuedTasksCount() {
		return tasksQueue.size();
	}

	int getDoneTasksCount() {
		return onSyncDoneCounter.get();
	}

	/**
	 * Does not count a pending immediatePriorityTask.
	 */
	public boolean isRunning() {
		return !tasksQueue.isEmpty() || !runningTasks.isEmpty();
	}

	public boolean isPaused() {
		return isPaused;
	}

	public static interface ChannelSyncListener {
		void onChannelSyncResult(@Nullable ChannelId channelId, ChannelSyncResult syncResult);
	}

	public static interface ChannelSyncFuture {
		ChannelId getChannelId();
		ChannelSyncResult get() throws InterruptedException, ExecutionException;
		ChannelSyncResult get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException;
		boolean cancel(final boolean mayInterruptIfRunning);
		boolean isCancelled();
		boolean isDone();
	}

	/**
	 * Future handed to callers who joined a pending task. It delegates to the task until the
	 * task's listener call stores the result and drops the task; after that, get() returns the
	 * stored result without blocking.
	 */
	private static class DeferredChannelSyncFuture implements ChannelSyncFuture, ChannelSyncListener {
		private final ChannelId channelId;
		private volatile ChannelSyncTask task;
		private volatile ChannelSyncResult result;
		private final AtomicBoolean cancelled = new AtomicBoolean();

		DeferredChannelSyncFuture(final ChannelId channelId, final ChannelSyncTask task) {
			this.channelId = channelId;
			this.task = task;
		}

		@Override
		public ChannelId getChannelId() {
			return channelId;
		}

		@Override
		public ChannelSyncResult get() throws InterruptedException, ExecutionException {
			final ChannelSyncTask task = this.task;
			if (task != null) {
				try {
					// If interrupted while waiting, this caller's share of the task is cancelled
					// before the exception is rethrown; a cancelled task is reported as
					// InterruptedException.
					return this.result = task.get();
				} catch (InterruptedException e) {
					cancel(true);
					throw e;
				} catch (CancellationException e) {
					throw new InterruptedException(e.toString());
				}
			}
			return result;
		}

		@Override
		public ChannelSyncResult get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
			final ChannelSyncTask task = this.task;
			if (task != null) {
				try {
					return this.result = task.get(timeout, unit);
				} catch (InterruptedException e) {
					cancel(true);
					throw e;
				} catch (CancellationException e) {
					throw new InterruptedException(e.toString());
				}
			}
			return result;
		}

		@Override
		public boolean isDone() {
			final ChannelSyncTask task = this.task;
			return task == null || task.isDone();
		}

		@Override
		public boolean cancel(final boolean mayInterruptIfRunning) {
			// Each future releases its share of the task at most once, so repeated calls cannot
			// decrement the task's use count twice.
			if (cancelled.getAndSet(true)) {
				L.d("DeferredChannelSyncFuture.cancel(): already cancelled");
				return true;
			}

			if (mayInterruptIfRunning) {
				L.d("DeferredChannelSyncFuture.cancel(true)");
			} else {
				L.d("DeferredChannelSyncFuture.cancel(false)");
			}

			final ChannelSyncTask task = this.task;
			// False when the task has finished or other callers still use it.
			return task == null ? false : task.cancel(mayInterruptIfRunning);
		}

		@Override
		public boolean isCancelled() {
			return cancelled.get();
		}

		@Override
		public void onChannelSyncResult(@Nullable final ChannelId channelId, final ChannelSyncResult syncResult) {
			this.result = syncResult;
			this.task = null;
		}
	}

	/**
	 * Future that already holds its result; get never blocks and cancel has no effect.
	 */
	private static class ReadyChannelSyncFuture implements ChannelSyncFuture {
		private final ChannelId channelId;
		private final ChannelSyncResult result;

		ReadyChannelSyncFuture(final ChannelId channelId, final ChannelSyncResult result) {
			this.channelId = channelId;
			this.result = result;
		}

		@Override
		public ChannelId getChannelId() {
			return channelId;
		}

		@Override
		public ChannelSyncResult get() {
			return result;
		}

		@Override
		public ChannelSyncResult get(final long timeout, final TimeUnit unit) {
			return result;
		}

		@Override
		public boolean cancel(final boolean mayInterruptIfRunning) {
			return false;
		}

		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public boolean isDone() {
			return true;
		}
	}

	/**
	 * FutureTask shared by every caller for one channel. Its callable runs on the executor thread.
	 * Whether it completes, fails or is cancelled, done() notifies listeners, schedules removal of
	 * the cached result and starts the next task.
	 */
	private class ChannelSyncTask extends FutureTask<ChannelSyncResult> {
		private final ChannelId channelId;
		private final List<ChannelSyncListener> listeners = Collections.synchronizedList(new ArrayList<ChannelSyncListener>());
		private final QueueKey queueKey;
		/**
		 * Number of callers sharing the task. Example: two callers give 2; the first cancel drops
		 * it to 1 and returns false; the second drops it to 0 and really cancels.
		 */
		private AtomicInteger useCount = new AtomicInteger();

		ChannelSyncTask(final QueueKey queueKey) {
			super(new Callable<ChannelSyncResult>() {
				@Override
				public ChannelSyncResult call() throws Exception {
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

					final ChannelId channelId = queueKey.getChannelId();

					ChannelSyncResult syncResult = null;
					try {
						syncResult = doChannelSync(channelId);
						onChannelSyncDone(channelId, syncResult);
					} finally {
						// The task leaves runningTasks even when doChannelSync throws, and only
						// results without an exception are cached.
						runningTasks.remove(queueKey);
						if (syncResult != null && syncResult.getException() == null) { // don't cache exceptions
							resultsCache.put(channelId, syncResult);
						}
					}
					return syncResult;
				}
			});
			this.queueKey = queueKey;
			this.channelId = queueKey.getChannelId();
		}

		public ChannelId getChannelId() {
			return channelId;
		}

		QueueKey getQueueKey() {
			return queueKey;
		}

		/**
		 * Turns the outcome into a result: cancellation becomes a CancellationException, and a
		 * failure thrown by the callable becomes an exception result. Listeners are notified
		 * first, then cache removal is scheduled and the next task started with this task passed
		 * as doneTask.
		 */
		@Override
		protected void done() {
			ChannelSyncResult result;
			if (isCancelled()) {
				result = new ChannelSyncResult(new CancellationException());
			} else {
				try {
					result = get();
				} catch (Exception e) {
					result = new ChannelSyncResult(e);
				}
			}
			fireOnReady(result);

			// to prevent consecutive syncs of the same channel but to allow sync in some reasonable time
			Zenveria.schedule(new CleanerTimerTask(channelId), CACHE_TIMEOUT);

			fireTaskQueueExecutor(ChannelSyncTask.this, Priority.NORMAL);
		}

		void addListener(final ChannelSyncListener listener) {
			listeners.add(listener);
		}

		/**
		 * Notifies this task's futures first, then the manager-wide listeners. The snapshot array
		 * is built from both lists, so listeners run outside the lists' locks and can add or
		 * remove entries. A listener that throws is logged and does not stop the others.
		 */
		private void fireOnReady(final ChannelSyncResult syncResult) {
			final List<ChannelSyncListener> finalListeners = ChannelSyncManager.this.listeners;
			final int s1 = this.listeners.size();
			final int s2 = finalListeners.size();
			// toArray fills the first s1 slots; the manager listeners are copied into the
			// remaining s2 slots.
			final ChannelSyncListener[] allListeners = this.listeners.toArray(new ChannelSyncListener[s1 + s2]);
			int i = s1;
			for (final ChannelSyncListener listener : finalListeners) {
				allListeners[i] = listener;
				i++;
			}

			for (final ChannelSyncListener listener : allListeners) {
				try {
					listener.onChannelSyncResult(channelId, syncResult);
				} catch (RuntimeException e) {
					L.w(e);
				}
			}
		}

		void incrementUseCount() {
			useCount.incrementAndGet();
		}

		/** Cancels the task for all the callers that asked for it. */
		void cancelForAll() {
			// Setting the count to 1 makes the following cancel reach zero whatever the number of
			// callers.
			useCount.set(1);
			cancel(true);
		}

		/**
		 * Decrements the use count and cancels the FutureTask only when the last caller cancels,
		 * removing the task from runningTasks at that point.
		 */
		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			if (useCount.decrementAndGet() == 0) {
				runningTasks.remove(queueKey);
				return super.cancel(mayInterruptIfRunning);
			}
			return false;
		}

		@Override
		public String toString() {
			return "ChannelSyncTask[channel=" + channelId + "]";
		}
	}

	/**
	 * Runs CACHE_TIMEOUT ms after a task finishes and drops that channel's cached result, so a new
	 * request after that time triggers a fresh sync.
	 */
	private final class CleanerTimerTask extends TimerTask {
		private final ChannelId channelId;

		private CleanerTimerTask(final ChannelId channelId) {
			this.channelId = channelId;
		}

		@Override
		public void run() {
			resultsCache.remove(channelId);
		}
	}

	/**
	 * Key for tasksQueue and runningTasks. Equality and hash use the channel only, while ordering
	 * uses the mutable priority, so priority must be set only while the key is outside tasksQueue.
	 */
	private static class QueueKey implements Comparable<QueueKey> {
		private final ChannelId channelId;
		private long priority;

		private QueueKey(final ChannelId channelId) {
			this.channelId = channelId;
		}

		public void setPriority(long priority) {
			this.priority = priority;
		}

		@Override
		public boolean equals(Object object) {
			return object instanceof QueueKey && (object == this || ((QueueKey) object).channelId.equals(channelId));
		}

		@Override
		public int hashCode() {
			return channelId.hashCode();
		}

		/**
		 * Larger priority values sort first. Example: keys with 200 and 100 give diff 100 for the
		 * 100 key, so it sorts after and firstKey is the 200 key. Equal priority and equal channel
		 * compare as the same key; otherwise identity hash codes break the tie.
		 */
		@Override
		public int compareTo(QueueKey another) {
			if (another == this) {
				return 0;
			}

			final long diff = another.priority - priority;
			if (diff != 0) {
				return (int) diff;
			}

			if (equals(another)) {
				return 0;
			}
			return System.identityHashCode(this) - System.identityHashCode(another);
		}

		public ChannelId getChannelId() {
			return channelId;
		}

		@Override
		public String toString() {
			return "QueueKey[channel=" + channelId + "]";
		}
	}

	/**
	 * Either the data of a successful sync (channel, entity data, subchannels, elements) or only
	 * an exception; the paused case has neither.
	 */
	public static class ChannelSyncResult {
		private Channel channel;
		private ChannelEntityData channelData;
		private List<ChannelEntityData> subchannelsData;
		private List<AbstractElement> elements;
		private Exception exception;

		private ChannelSyncResult(@Nullable Channel channel, ChannelEntityData channelData, final List<ChannelEntityData> subchannelsData, List<AbstractElement> elements) {
			this.channel = channel;
			this.channelData = channelData;
			this.subchannelsData = subchannelsData;
			this.elements = elements;
		}

		public ChannelSyncResult(Exception exception) {
			this.exception = exception;
		}

		public Channel getChannel() {
			return channel;
		}

		public ChannelEntityData getChannelData() {
			return channelData;
		}

		public List<ChannelEntityData> getSubchannelsData() {
			return subchannelsData;
		}

		public List<AbstractElement> getElements() {
			return elements;
		}

		public Exception getException() {
			return exception;
		}

		/**
		 * InterruptedException marks shutdown results, which onChannelSyncDone skips.
		 */
		boolean isInterrupted() {
			return exception instanceof InterruptedException;
		}
	}
}
