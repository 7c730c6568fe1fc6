/*
 * Keeps an in-memory tree of channel nodes for one ContextId, with a flat index from slug to node
 * so any node can be found without walking the tree. Sync results enter through updateChannelData
 * or ChannelNode.updateNode. These drop data older than what a node already holds, rebuild the
 * subchannel list by reusing indexed nodes or creating and indexing new ones, and attach Channel
 * elements to their nodes. Each accepted update notifies the registered listeners. Nodes can also
 * walk up through parent links to build paths, and can write themselves as JSON objects.
 */
package com.zenveria.android.model;

import com.google.gson.stream.JsonWriter;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.Scheme;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ChannelSyncManager;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.utils.Utils;
import com.zenveria.android.utils.io.JsonPiecesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.json.JSONException;

public class ChannelsTreeModel {

	/**
	 * Slug of the root node made by the constructor; getHierarchy stops its upward walk at a node
	 * with this slug, compared ignoring case.
	 */
	public static final String ROOT_SLUG = "__root__";

	private static final boolean LOG = false;
	private static final Logger L = Logger.getLogger(ChannelsTreeModel.class);

	public static final String FOLDER = "folder";

	public static enum UpdateFlag {
		NONE,
		UPDATE_CHANNEL
	}

	/**
	 * Inner class, so each node reaches the enclosing tree's index, contextId and listeners. Nodes
	 * with the same slug are equal whatever data they hold.
	 */
	public class ChannelNode {

		private final String channelSlug;

		@Inject
		transient IZenveria app;

		private final ChannelNode parentNode;

		/**
		 * updateNode replaces the whole list rather than editing it, so a reader holding the old
		 * list keeps a consistent snapshot.
		 */
		private volatile List<ChannelNode> subchannels = Collections.emptyList();

		private volatile List<AbstractElement> elements;

		private volatile ChannelEntityData channelData;

		private volatile Channel channelElement;

		/**
		 * Read and written under the node's monitor in setUpdateFlag and compareAndSetUpdateFlag.
		 */
		private volatile UpdateFlag updateFlag = UpdateFlag.NONE;


		private ChannelNode(String channelSlug, ChannelNode parentNode) {
			super();
			// Injects app first so hasActualChannelData can use it.
			Zenveria.getComponent().inject(this);

			this.channelSlug = channelSlug;
			this.parentNode = parentNode;
		}

		public String getChannelSlug() {
			return channelSlug;
		}

		public ChannelNode getParentNode() {
			return parentNode;
		}

		public List<ChannelNode> getSubchannels() {
			return subchannels;
		}

		public void updateNode(ChannelEntityData channelData, List<ChannelEntityData> subchannelsData) {
			updateNode(channelData, subchannelsData, null);
		}

		public void updateNode(ChannelEntityData channelData, List<ChannelEntityData> subchannelsData, @Nullable List<AbstractElement> elements) {

			// Stale data is ignored entirely, leaving subchannels, elements and listeners
			// untouched. Example: stored syncTime 200 and incoming 100 makes isOlder true and
			// returns. Equal times pass, so a resync with the same time still refreshes.
			final boolean isOlder = isOlder(channelData, this.channelData);
			if (isOlder) {
				return;
			}
			this.channelData = channelData;

			if (subchannelsData.isEmpty()) {
				subchannels = Collections.emptyList();
			}
			else {
				final List<ChannelNode> tmpList = new ArrayList<>(subchannelsData.size());
				for (ChannelEntityData d : subchannelsData) {
					// Lookup by ChannelId throws IllegalArgumentException if the subchannel
					// belongs to another context. Existing nodes are reused so their own subtrees
					// and elements survive, and their data only moves forward in syncTime.
					ChannelNode node = findChannelNode(d.getChannelId());
					if (node != null) {
						if (!isOlder(d, node.channelData)) {
							node.setChannelData(d);
						}
					}
					else {
						// Reached only when the slug is not yet indexed, so addToIndex adds a
						// fresh entry whose parent is this node.
						node = createSubchannelNode(d.getChannelId().getChannelSlug());
						node.setChannelData(d);
					}
					tmpList.add(node);
				}
				subchannels = Collections.synchronizedList(tmpList);
			}
			// Runs after subchannels are rebuilt so channel elements find the nodes just created.
			// Listeners are told once, by the call below, not by updateElements.
			if (elements != null) {
				updateElements(elements, false);
			}

			fireNodeUpdated(this);
		}

		public void updateElements(List<AbstractElement> elements) {
			updateElements(elements, true);
		}

		protected void updateElements(List<AbstractElement> elements, boolean notifyListeners) {
			// Keeps a read-only view of the caller's list.
			this.elements = Collections.unmodifiableList(elements);
			// updating channel objects
			if (Utils.isNotEmpty(elements)) {
				for (AbstractElement e : elements) {
					// A channel element is attached only when its slug is already in the tree's
					// index; others stay in the list but are linked to no node.
					if (e.isChannel()) {
						final ChannelNode node = findChannelNode(e.slug);
						if (node != null) {
							node.setChannelElement((Channel) e);
						}
					}
				}
			}
			if (notifyListeners) {
				fireNodeUpdated(this);
			}
		}

		public List<AbstractElement> getElements() {
			// Null until the first elements arrive, so callers get an empty list instead.
			return elements == null ? Collections.<AbstractElement> emptyList() : elements;
		}

		public ChannelEntityData getChannelData() {
			return channelData;
		}

		private void setChannelData(ChannelEntityData channelData) {
			this.channelData = channelData;
		}

		public ChannelId getChannelId() {
			// Before any data arrives, the id is built from the slug and the tree's own context.
			return channelData != null ? channelData.getChannelId() : ChannelId.make(channelSlug, contextId);
		}

		public Channel getChannelElement() {
			return channelElement;
		}

		public void setChannelElement(Channel channelElement) {
			this.channelElement = channelElement;
		}

		private ChannelNode createSubchannelNode(String slug) {
			return addToIndex(new ChannelNode(slug, this));
		}

		public String toString() {
			return "ChannelNode[slug=" + channelSlug + ",data=" + channelData + ",subchannels count =" + subchannels.size() + "]";
		}

		public final ChannelsTreeModel getTreeModel() {
			return ChannelsTreeModel.this;
		}

		/**
		 * Returns true if channel has synced data.
		 * 
		 * <p>
		 * In non-offline mode returns true if and only if channel.syncTime > 0.
		 * Returns false if channel.syncTime = 0 or channelData == null
		 * 
		 * <p>
		 * In offline mode returns true if channelData != null, because in offline mode the syncTime will have no effect on the client.
		 * 
		 * @return true if channel has synced data.
		 */
		public synchronized boolean hasActualChannelData() {
			return channelData != null && (app.isOffline() || channelData.getSyncTime() > 0L);
		}

		//////////////////////////////////////////////
		// Navigating up the channels hierarchy
		//////////////////////////////////////////////

		public ChannelNode findAncestorChannelNode(ChannelId presetSuperiorId) {
			// Walks parent links starting with this node itself, matching by slug only. Returns
			// null when no node on the way, root included, has the target slug.
			final String targetSlug = presetSuperiorId.getChannelSlug();
			ChannelNode node = this;
			do {
				if (targetSlug.equals(node.channelSlug)) {
					return node;
				}
				node = node.parentNode;
			}
			while (node != null);
			return null;
		}

		/**
		 * Example: for C under B under A with target A, the back path [C, B, A] becomes [A, B, C].
		 * Lists of size 0 or 1 are left as they are, which also leaves the immutable empty list
		 * alone.
		 */
		public List<ChannelNode> findReversedBackPathToAncestorChannel(ChannelId presetSuperiorId) {
			final List<ChannelNode> list = findBackPathToAncestorChannel(presetSuperiorId);
			if (list.size() > 1) {
				Collections.reverse(list);
			}
			return list;
		}

		public List<ChannelNode> findBackPathToAncestorChannel(ChannelId presetSuperiorId) {
			final String targetSlug = presetSuperiorId.getChannelSlug();
			// Collects nodes from this one upward and returns the list only once the target is
			// reached. If it never is, the partial list is dropped for an empty one.
			List<ChannelNode> list = new ArrayList<>(6);
			ChannelNode node = this;
			do {
				list.add(node);
				if (targetSlug.equals(node.channelSlug)) {
					return list;
				}
				node = node.parentNode;
			}
			while (node != null);
			return Collections.emptyList();
		}

		public synchronized UpdateFlag setUpdateFlag(UpdateFlag updateFlag) {
			final UpdateFlag old = this.updateFlag;
			this.updateFlag = updateFlag;
			return old;
		}

		public synchronized UpdateFlag compareAndSetUpdateFlag(UpdateFlag compare, UpdateFlag setValue) {
			// Returns the previous value when the swap happens, which then equals compare, and the
			// current, different value otherwise. A result equal to compare therefore means this
			// call made the swap.
			return updateFlag == compare ? setUpdateFlag(setValue) : updateFlag;
		}

		public void toJson(JsonWriter writer, boolean elementsFlat, Scheme scheme) throws IOException, JSONException {
			writer.beginObject();
			// A node with a Channel element writes the full channel object; one without writes
			// only a folder stub built from its slug, e.g. slug "news" gives url scheme +
			// "folder/news".
			if (channelElement != null) {
				fillChannelObject(writer, channelElement, scheme);
			}
			else {
				writer.name("id").value(channelSlug);
				writer.name("type").value(FOLDER);
				writer.name("url").value(scheme + FOLDER + "/" + channelSlug);
				writer.name("thumbnailUrl").value(scheme + "image/" + channelSlug);
			}
			// When elementsFlat is set, the item slugs are left out of this object.
			if (!elementsFlat) {
				fillElements(writer, elements);
			}

			if (channelElement != null) {
				JsonPiecesHelper.writeHierarchy(writer, channelElement.getHierarchy());
			}

			writer.endObject();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ChannelsTreeModel.ChannelNode) {
				final ChannelNode n = (ChannelNode) obj;
				return channelSlug.equals(n.channelSlug);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return channelSlug.hashCode();
		}
	}

	/**
	 * True only when b exists and has a strictly later syncTime than a, e.g. a at 100 and b at
	 * 200. A null b means there is nothing to compare, so a is never older than it.
	 */
	static protected boolean isOlder(ChannelEntityData a, ChannelEntityData b) {
		return b == null ? false : b.getSyncTime() > a.getSyncTime();
	}

	public static interface ChannelsTreeListener {

		void onChannelNodeUpdated(ChannelId channelId, ChannelNode node);
	}

	private final ContextId contextId;

	private final ChannelNode root;

	/**
	 * Flat lookup from slug to node across the whole tree; slugs must be unique within one tree
	 * because each entry holds one node.
	 */
	private final Map<String, ChannelNode> nodeIndex = new ConcurrentHashMap<String, ChannelNode>();

	private final List<ChannelsTreeListener> listeners = Collections.synchronizedList(new ArrayList<ChannelsTreeListener>(5));

	public ChannelsTreeModel(ContextId contextId) {
		super();
		this.contextId = contextId;
		this.root = addToIndex(new ChannelNode(ROOT_SLUG, null));
	}

	public ContextId getContextId() {
		return contextId;
	}

	public ChannelNode getRoot() {
		return root;
	}

	public ChannelNode findChannelNode(ChannelId channelId) {
		// Slugs are looked up without their context, so ids from another context are rejected
		// rather than matched by slug alone.
		if (!channelId.isContext(contextId)) {
			throw new IllegalArgumentException("channelId");
		}
		return findChannelNode(channelId.getChannelSlug());
	}

	public ChannelNode findChannelNode(String slug) {
		return nodeIndex.get(slug);
	}

	public void updateChannelData(ChannelNode node, ChannelSyncManager.ChannelSyncResult result) {
		node.updateNode(result.getChannelData(), result.getSubchannelsData(), result.getElements());
	}

	protected ChannelNode addToIndex(ChannelNode node) {
		// A second node under the same slug takes over the index entry, and the warning is the
		// only trace of the replaced node.
		if (nodeIndex.put(node.getChannelSlug(), node) != null) {
			L.w("ChannelsTreeModel.addToIndex(): node replaced ", node);
		}
		return node;
	}

	protected void fireNodeUpdated(ChannelNode node) {
		if (listeners.isEmpty()) {
			return;
		}
		// Listeners are copied to an array first so a callback can add or remove listeners without
		// disturbing this loop. A RuntimeException in one listener is logged and the rest still
		// run.
		final ChannelsTreeListener[] listenersArray = listeners.toArray(new ChannelsTreeListener[listeners.size()]);
		// The id comes from the node's current channel data, which updateNode sets before it
		// fires.
		final ChannelId channelId = node.getChannelData().getChannelId();
		for (ChannelsTreeListener l : listenersArray) {
			try {
				l.onChannelNodeUpdated(channelId, node);
			} catch (RuntimeException e) {
				L.w(e);
			}
		}
	}

	public void addListener(ChannelsTreeListener listener) {
		listeners.add(listener);
	}

	public boolean remove(ChannelsTreeListener listener) {
		return listeners.remove(listener);
	}

	/**
	 * Writes channel fields into an object the caller has already opened; it neither begins nor
	 * ends that object.
	 */
	public static void fillChannelObject(final JsonWriter writer, final Channel channel, final Scheme scheme) throws IOException, JSONException {

		writer.name("id").value(channel.slug);

		writer.name("type").value(FOLDER);
		writer.name("url").value(scheme + FOLDER + "/" + channel.slug);
		writer.name("thumbnailUrl").value(scheme + "image/" + channel.slug);

		writer.name("publicThumbnailUrl").value(channel.getImageSourceUrl());

		writer.name("autoStart").value(channel.isAutoStart());
		writer.name("canCopy").value(channel.canCopy());
		writer.name("canAddFiles").value(channel.canAddFiles());
		writer.name("canAddFolders").value(channel.canAddFolders());
		writer.name("canEditAssets").value(channel.canEditAssets());
		writer.name("canEditMetadata").value(channel.canEditMetadata());
		writer.name("canEditThumbnail").value(channel.canEditThumbnail());
		writer.name("canEditWatermarks").value(channel.canEditWatermarks());

		final long date = channel.getCreatedAt();
		// A createdAt of 0 means no date and is written as JSON null.
		writer.name("date").value(date != 0 ? Utils.timestampToGmtUtc(date) : null);

		writer.name("name").value(channel.getTitle());

		final String descpription = channel.getDescription();
		if (descpription != null) {
			writer.name("description").value(descpription);
		}
		JsonPiecesHelper.writeCustomFields(writer, channel.getCustomFields());
		JsonPiecesHelper.writeCustomObjects(writer, channel.getCustomObjects());
		JsonPiecesHelper.writeCustomArrays(writer, channel.getCustomArrays());
		JsonPiecesHelper.writeKeywords(writer, channel.getKeywords());
	}

	public static void fillElements(final JsonWriter writer, final List<AbstractElement> elements) throws IOException {
		// Writes only the slugs; an empty list adds no "items" key at all.
		if (Utils.isNotEmpty(elements)) {
			writer.name("items");
			writer.beginArray();
			for (final AbstractElement element : elements) {
				writer.value(element.slug);
			}
			writer.endArray();
		}
	}

	@Override
	public String toString() {
		return "ChannelsTreeModel[root=" + root + "]";
	}

	//////////////////////////////////////////////
	// Getting back path to the root
	//////////////////////////////////////////////

	public List<ChannelNode> getHierarchy(String channelSlug) {
		final ChannelNode node = nodeIndex.get(channelSlug);
		return getHierarchy(node);
	}

	/**
	 * Builds a root-first path by putting each ancestor at the front, stopping at the root slug.
	 * An unknown slug gives a null node and an empty list. Example: C under B under root gives
	 * [root, B, C].
	 */
	private List<ChannelNode> getHierarchy(final ChannelNode n) {
		LinkedList<ChannelNode> list = new LinkedList<>();
		for (ChannelNode node = n; node != null; node = node.getParentNode()) {
			list.addFirst(node);
			if (ROOT_SLUG.equalsIgnoreCase(node.getChannelSlug())) {
				break;
			}
		}
		return list;
	}
}
