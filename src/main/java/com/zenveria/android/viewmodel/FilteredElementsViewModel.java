/*
 * Turns the content entries of one channel into a filtered list and per-channel counts, and
 * publishes both through LiveData. A caller sets the unfiltered list and the channel tree, then
 * calls updateIfNecessary. That method recomputes each subchannel's filtered count, rebuilds the
 * aggregated ElementCounts, and posts the filtered list. A tree listener repeats the subchannel
 * recount when the current node or a direct child changes. dataUpdateMutex keeps the two paths
 * from interleaving, since both modify ChannelBinderData entries in the shared list.
 */
package com.zenveria.android.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ChannelEntityData;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ElementCounts;
import com.zenveria.android.model.MediaFilter;
import com.zenveria.android.pieces.FilteredData;
import com.zenveria.android.ui.binder.data.ChannelBinderData;
import com.zenveria.android.ui.binder.data.ContentData;
import com.zenveria.android.ui.binder.data.MediaItemBinderData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class FilteredElementsViewModel extends ViewModel {
	private static final Logger logger = Logger.getLogger(FilteredElementsViewModel.class);
	private MutableLiveData<FilteredData> filteredData = new MutableLiveData<>();
	private List<ContentData> unfilteredElementList;
	private ChannelsTreeModel treeModel;
	private ChannelsTreeModel.ChannelNode channelNode;
	private MutableLiveData<ElementCounts> elementCounts = new MutableLiveData<>();
	/**
	 * Guards reads of unfilteredElementList together with the count updates and posting that
	 * follow.
	 */
	private final Object dataUpdateMutex = new Object();
	@Inject
	transient ISettingsManager settingsManager;
	/**
	 * Filled by updateCount; until then both stay null and isFilterOn reports false.
	 */
	private Set<MediaItemType> existingMediaTypes;
	private Set<String> existingStatusLabels;
	private final ChannelsTreeModel.ChannelsTreeListener channelsTreeListener = new ChannelsTreeModel.ChannelsTreeListener() {
		@Override
		public void onChannelNodeUpdated(ChannelId id, ChannelsTreeModel.ChannelNode updated_node) {
			ChannelsTreeModel.ChannelNode thisChannelNode = channelNode;
			if (thisChannelNode == null) {
				return;
			}
			// Only the current node itself, or a node whose parent is the current node, triggers
			// work; deeper changes are ignored.
			if (!thisChannelNode.equals(updated_node) && !thisChannelNode.equals(updated_node.getParentNode())) {
				return;
			}

			logger.d("onChannelNodeUpdated(): node=%s", updated_node);
			List<ChannelsTreeModel.ChannelNode> back_path = updated_node.findReversedBackPathToAncestorChannel(id);
			synchronized (dataUpdateMutex) {
				List<ContentData> data = unfilteredElementList;
				// Unlike updateIfNecessary, this path leaves elementCounts untouched and posts new
				// filtered data only when a subchannel count changed.
				if (data != null && data.size() > 0 && back_path.size() > 1) {
					MediaFilter filter = settingsManager.getMediaFilter();
					if (updateCountForSubchannels(data, filter)) {
						update(data, filter);
					}
				}
			}
		}
	};
	public FilteredElementsViewModel() {
		// settingsManager stays null until this call returns.
		Zenveria.getComponent().inject(this);
	}

	public LiveData<FilteredData> getFilteredData() {
		return filteredData;
	}

	public LiveData<ElementCounts> getElementCounts() {
		return elementCounts;
	}

	/**
	 * Requires setTreeModel to have run first, since treeModel is used without a null check.
	 */
	public void resetTreeModel() {
		treeModel.remove(channelsTreeListener);
	}

	public void setUnfilteredElementList(List<ContentData> unfilteredElementList) {
		this.unfilteredElementList = unfilteredElementList;
	}

	/**
	 * Registers the listener on each call, so passing a new model without resetTreeModel leaves
	 * the listener on the old one.
	 */
	public void setTreeModel(ChannelsTreeModel treeModel) {
		this.treeModel = treeModel;
		treeModel.addListener(channelsTreeListener);
	}

	public void setChannelNode(ChannelsTreeModel.ChannelNode channelNode) {
		this.channelNode = channelNode;
	}

	/**
	 * True only when a filter exists, counts have been computed, and the filter rejects at least
	 * one media type or status label actually present. A filter that excludes only types absent
	 * from the channel counts as off.
	 */
	public boolean isFilterOn() {
		MediaFilter filter = settingsManager.getMediaFilter();
		return filter != null
				&& existingMediaTypes != null && existingStatusLabels != null
				&& !(filter.allowsAllMediaTypes(existingMediaTypes) && filter.allowsAllStatusLabels(existingStatusLabels));
	}

	/**
	 * Posts nothing when the list is null or empty. It also requires a tree model, because
	 * updateCount reads its root.
	 */
	public void updateIfNecessary() {
		synchronized (dataUpdateMutex) {
			List<ContentData> unfiltered_element_list = unfilteredElementList;
			if(unfiltered_element_list==null || unfiltered_element_list.isEmpty()) {
				return;
			}

			MediaFilter filter = settingsManager.getMediaFilter();
			updateCount(unfiltered_element_list, filter);
			update(unfiltered_element_list, filter);
		}
	}

	private boolean updateCount(List<ContentData> data, MediaFilter filter) {
		boolean changed = updateCountForSubchannels(data, filter);
		ChannelsTreeModel.ChannelNode tree_root = this.treeModel.getRoot();
		ElementCounts counts = null;
		if (tree_root != null && tree_root.getChannelData() != null) {
			counts = tree_root.getChannelData().getElementCounts();
		}
		if (counts != null) {
			counts = new ElementCounts();
		}
		else {
			counts = new ElementCounts();
		}
		// counts always starts empty here, so totals are rebuilt from every node reachable from
		// the root on each call.
		if (tree_root != null) {
			countChannelElementsRecursively(tree_root, filter, counts);
		}
		elementCounts.postValue(counts);
		existingMediaTypes = counts.getExistingMediaTypes();
		existingStatusLabels = counts.getExistingStatusLabels();

		return changed;
	}

	private boolean updateCountForSubchannels(List<ContentData> data, MediaFilter filter) {
		boolean changed = false;
		for (ContentData element : data) {
			if (element instanceof ChannelBinderData) {
				ChannelBinderData channel_entity = (ChannelBinderData) element;
				// Matches list entries to tree nodes by slug. Entries with no node, or with a node
				// whose data is not loaded, keep their previous count.
				ChannelsTreeModel.ChannelNode childNode = treeModel.findChannelNode(element.getSlug());
				if (childNode == null) {
					logger.d("ChannelNode for %s not found", element.getSlug());
				} else if (childNode.hasActualChannelData()) {
					int count_with_filter = countChannelElementsRecursively(childNode, filter, null);
					if (channel_entity.getCountWithFilter() != count_with_filter) {
						channel_entity.setCountWithFilter(count_with_filter);
						changed = true;
					}
				} else {
					logger.d("ChannelActivity.countElements(): childNode %s has no actual data", childNode);
				}
			}
		}
		return changed;
	}

	/**
	 * Returns the visible entries of a node: items passing the filter, plus one for each
	 * subchannel that is either not loaded or has a nonzero count itself. Example: a node has 3
	 * matching items and two subchannels, one loaded with 0 matches and one not loaded. The result
	 * is 3 + 1 = 4. When aggregatedCounts is given, each visited loaded node's raw counts are
	 * added into it.
	 */
	private static int countChannelElementsRecursively(ChannelsTreeModel.ChannelNode node, MediaFilter filter, ElementCounts aggregatedCounts) {
		ElementCounts counts = null;
		ChannelEntityData channel_data = node.getChannelData();
		if (channel_data == null) {
			return 0;
		}
		counts = channel_data.getElementCounts();
		if (counts == null) {
			return 0;
		}
		if (aggregatedCounts != null) {
			aggregatedCounts.plus(counts);
		}
		int count = counts.calculateItemsCount(filter);
		if (counts.getChannelCount() > 0) {
			List<ChannelsTreeModel.ChannelNode> children = node.getSubchannels();
			if (children != null) {
				for (ChannelsTreeModel.ChannelNode child_node : children) {
					// The || short-circuits, so an unloaded child counts as one without being
					// visited, and its counts are not aggregated.
					if (!child_node.hasActualChannelData() || countChannelElementsRecursively(child_node, filter, aggregatedCounts) > 0) {
						count++;
					}
				}
			} else {
				logger.d("node.getChildren() = null, but elementCounts.getChannelCount() = %d", counts.getChannelCount());
			}
		}
		return count;
	}

	private void update(List<ContentData> data, MediaFilter filter) {
		// DATA media items are dropped before filtering and are never counted as hidden.
		List<ContentData> element_list = removeDataElements(data);
		FilteredData updated_data;
		if (isFilterOn()) {
			updated_data = filterElements(element_list, filter);
		}
		else {
			updated_data = new FilteredData(element_list, 0);
		}
		filteredData.postValue(updated_data);
	}

	private static List<ContentData> removeDataElements(List<ContentData> data) {
		List<ContentData> filtered = new LinkedList<>();
		for(ContentData element: data) {
			if(!(element instanceof MediaItemBinderData && ((MediaItemBinderData) element).getMediaItemType()== MediaItemType.DATA)) {
				filtered.add(element);
			}
		}
		return filtered;
	}
	/**
	 * Receives a non-null filter because update checks isFilterOn first. Example: a channel with
	 * count 5 and filtered count 0, an allowed item and a rejected item. The result keeps one
	 * element and reports two hidden. Entries that are neither channels nor media items always
	 * pass.
	 */
	private static FilteredData filterElements(List<ContentData> list, MediaFilter filter) {
		if (list != null && !list.isEmpty()) {
			if (filter.allowsAll())
				return new FilteredData(list, 0);
			else {
				int hidden_count = 0;
				List<ContentData> filtered = new ArrayList<>(list.size());
				for (ContentData element : list) {
					if (element instanceof ChannelBinderData) {
						final ChannelBinderData channel_entity = ((ChannelBinderData) element);
						if (channel_entity.getCountWithFilter() > 0) {
							filtered.add(element);
						} else if (channel_entity.getCount() == 0) {
							// empty channel: left out without counting it as hidden
						} else {
							hidden_count++;
						}
					}
					else if (element instanceof MediaItemBinderData) {
						MediaItemBinderData itemBinderData = (MediaItemBinderData)element;
						if (filter.allows(itemBinderData)) {
							filtered.add(element);
						} else {
							hidden_count++;
						}
					} else {
						filtered.add(element);
					}
				}
				return new FilteredData(filtered, hidden_count);
			}
		} else
			return FilteredData.EMPTY;
	}
}
