package com.zenveria.android.ui.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.Filter;
import android.widget.Filterable;

import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.ui.binder.data.ChannelBinderData;
import com.zenveria.android.ui.binder.data.ContentData;
import com.zenveria.android.ui.binder.data.MediaItemBinderData;
import com.zenveria.android.ui.binder.data.SearchItemData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This adapter performs filtering of data with channel or media entry tree model. Filtering starts
 * when user types his query into Search field.
 *
 */
public class SearchItemsAdapter extends ZenveriaItemsAdapter implements Filterable {

    /** Max size of search results list. */
    private static final int MAX_RESULTS_COUNT = 100;

    /**
     * This class represents the result of last filter.
     *
     */
    private static final class LastResult {

        /** The filtered list of items. */
        private final List<? extends ContentData> filteredResult;

        /** The last search query string. */
        private final String query;

        /**
         * Keeps a result list with the query that produced it, so a longer query starting with
         * that query can narrow this list instead of walking the tree again.
         */
        LastResult(List<? extends ContentData> filteredResult, String query) {
            this.filteredResult = filteredResult;
            this.query = query;
        }
    }

    /**
     * This is the callback for Filterable object.
     *
     */
    public interface SearchFilterListener {

        /**
         * Called when results are found for user query.
         *
         * @param query User query
         */
        void onFilterResult(String query);
    }

    /** Comparator to sort filter results alphabetically. */
    private final Comparator<ContentData> comparator = new Comparator<ContentData>() {
        // Uses plain String.compareTo on titles, so the order is case-sensitive: "Zoo" sorts
        // before "apple".
        @Override
        public int compare(ContentData leftData, ContentData rightData) {
            return leftData.getTitle().compareTo(rightData.getTitle());
        }
    };

    private final boolean isForChannels;
    private SearchFilterListener filterListener;
    private ChannelsTreeModel channelsTreeModel;
    /** The result of last search. */
    private LastResult lastResult;

    public SearchItemsAdapter(LayoutInflater layoutInflater, boolean isForChannels) {
        super(layoutInflater);
        this.isForChannels = isForChannels;
    }

    /**
     * Set callback to filter results.
     *
     * @param filterListener Filter results callback
     * @see SearchFilterListener
     */
    public void setFilterListener(SearchFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                setData((List) results.values);
                // The listener gets the trimmed query in its typed case, not the lowercased form
                // used for matching.
                if (filterListener != null && constraint != null) {
                    filterListener.onFilterResult(constraint.toString().trim());
                }
                notifyDataSetChanged();
            }

            // Runs on the Filter's worker thread, while publishResults runs on the UI thread.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Null, empty and one-character queries, or no tree, give an empty result and
                // leave the cached result unchanged.
                if (channelsTreeModel == null || TextUtils.isEmpty(constraint) || constraint.length() < 2) {
                    filterResults.values = Collections.emptyList();
                    filterResults.count = 0;
                    return filterResults;
                }

                // Lowercased with Locale.US, as the searched text is in getSearchPriority, so
                // matching does not depend on the device locale.
                String searchQuery = constraint.toString().toLowerCase(Locale.US).trim();
                List<? extends ContentData> resultList;

                // Narrowing is sound because any text that contains the longer query also contains
                // its prefix. A narrowed result is not cached, so "ab" from the tree, then "abc"
                // and "abcd" both narrow the cached "ab" list.
                if (lastResult != null && searchQuery.startsWith(lastResult.query)) {
                    if (searchQuery.equals(lastResult.query)) {
                        resultList = lastResult.filteredResult;
                    } else {
                        resultList = getSearchValues(searchQuery, lastResult.filteredResult);
                    }
                } else {
                    resultList = getSearchValuesFromTree(searchQuery);
                    // a truncated result can't be narrowed further, so it isn't cached
                    if (resultList.size() != MAX_RESULTS_COUNT) {
                        lastResult = new LastResult(resultList, searchQuery);
                    }
                }

                filterResults.count = resultList.size();
                filterResults.values = resultList;
                return filterResults;
            }
        };
    }

    /**
     * Get search results from last search results according to text query.
     *
     * @param searchQuery Search text, or reduced version of lastSearchQuery
     * @param searchArea the items to search in
     * @return A list of matching results
     */
    private List<? extends ContentData> getSearchValues(String searchQuery, List<? extends ContentData> searchArea) {
        // One bucket per match priority, keyed 0, 1 and 2 as returned by getSearchPriority.
        SparseArray<List<ContentData>> resultsByPriority = new SparseArray<List<ContentData>>();
        resultsByPriority.put(0, new ArrayList<ContentData>());
        resultsByPriority.put(1, new ArrayList<ContentData>());
        resultsByPriority.put(2, new ArrayList<ContentData>());
        List<ContentData> finalSearchResults = new ArrayList<ContentData>();

        // The loop stops once more than MAX_RESULTS_COUNT items are collected (up to 101); the
        // merge below trims to exactly 100.
        for (Iterator<? extends ContentData> iterator = searchArea.iterator(); iterator.hasNext()
                && (resultsByPriority.get(0).size() + resultsByPriority.get(1).size() + resultsByPriority.get(2).size() <= MAX_RESULTS_COUNT);) {
            ContentData data = iterator.next();
            // Each item goes into one bucket only: the first field that matches decides, in the
            // order title, description, keywords, status label. A later field is not checked even
            // if it would match at a better priority.
            int priority = getSearchPriority(data.getTitle(), searchQuery);
            if (priority != -1) {
                List<ContentData> searchResults = resultsByPriority.get(priority);
                searchResults.add(data);
                continue;
            }

            priority = getSearchPriority(data.getDescription(), searchQuery);
            if (priority != -1) {
                List<ContentData> searchResults = resultsByPriority.get(priority);
                searchResults.add(data);
                continue;
            }

            boolean isSearchItem = data instanceof SearchItemData;
            if (isSearchItem) {
                priority = getSearchPriority(((SearchItemData) data).getKeywords(), searchQuery);
                if (priority != -1) {
                    List<ContentData> searchResults = resultsByPriority.get(priority);
                    searchResults.add(data);
                    continue;
                }
            }

            if (isSearchItem) {
                priority = getSearchPriority(((SearchItemData) data).getStatusLabel(), searchQuery);
                if (priority != -1) {
                    List<ContentData> searchResults = resultsByPriority.get(priority);
                    searchResults.add(data);
                }
            }
        }

        // Buckets are merged best priority first, each sorted by title. Cutting the list to 100
        // therefore drops the weakest matches.
        for (int i = 0; i < 3; i++) {
            List<ContentData> searchResult = resultsByPriority.get(i);
            Collections.sort(searchResult, comparator);
            finalSearchResults.addAll(searchResult);
            if (finalSearchResults.size() > MAX_RESULTS_COUNT) {
                finalSearchResults = finalSearchResults.subList(0, MAX_RESULTS_COUNT);
                break;
            }
        }
        return finalSearchResults;
    }

    /**
     * Get search results from channel tree according to text query.
     *
     * @param searchQuery Search text, or reduced version of lastSearchQuery
     * @return A list of matching results
     */
    private List<? extends ContentData> getSearchValuesFromTree(String searchQuery) {
        SparseArray<List<ContentData>> resultsByPriority = new SparseArray<List<ContentData>>();
        resultsByPriority.put(0, new ArrayList<ContentData>());
        resultsByPriority.put(1, new ArrayList<ContentData>());
        resultsByPriority.put(2, new ArrayList<ContentData>());
        List<ContentData> finalSearchResults = new ArrayList<ContentData>();

        // Walks the whole tree from the root. isForChannels picks whether channel nodes or the
        // non-channel elements are collected.
        ChannelsTreeModel.ChannelNode rootNode = channelsTreeModel.getRoot();
        if (isForChannels) {
            checkNodeForChannels(searchQuery, rootNode, resultsByPriority);
        } else {
            checkNodeForItems(searchQuery, rootNode, resultsByPriority);
        }

        for (int i = 0; i < 3; i++) {
            List<ContentData> searchResult = resultsByPriority.get(i);
            Collections.sort(searchResult, comparator);
            finalSearchResults.addAll(searchResult);
            if (finalSearchResults.size() > MAX_RESULTS_COUNT) {
                finalSearchResults = finalSearchResults.subList(0, MAX_RESULTS_COUNT);
                break;
            }
        }

        return finalSearchResults;
    }

    /**
     * Find all channels in tree, which are matching to the query.
     *
     * @param searchQuery User query
     * @param currentNode The current tree node
     * @param resultsByPriority Search results, sorted by matching priority of search query. Keys are priority values. Values are sorted search results lists by item titles.
     */
    private void checkNodeForChannels(String searchQuery, ChannelsTreeModel.ChannelNode currentNode, SparseArray<List<ContentData>> resultsByPriority) {
        // The cap is checked only when a node is entered, so one node can push the total past 100.
        // The merge in getSearchValuesFromTree trims it.
        if (resultsByPriority.get(0).size() + resultsByPriority.get(1).size() + resultsByPriority.get(2).size() > MAX_RESULTS_COUNT) {
            return;
        }

        // A channel is matched on its title first and on its description only when the title does
        // not match.
        Channel channel = currentNode.getChannelElement();
        int priority = getSearchPriority(channel.getTitle(), searchQuery);
        if (priority != -1) {
            List<ContentData> searchResults = resultsByPriority.get(priority);
            searchResults.add(ChannelBinderData.getFromElement(channel));
        } else {
            priority = getSearchPriority(channel.getDescription(), searchQuery);
            if (priority != -1) {
                List<ContentData> searchResults = resultsByPriority.get(priority);
                searchResults.add(ChannelBinderData.getFromElement(channel));
            }
        }

        // Depth-first: a node is checked before its subchannels, in list order.
        if (currentNode.getSubchannels() != null) {
            for (ChannelsTreeModel.ChannelNode subChannel : currentNode.getSubchannels()) {
                checkNodeForChannels(searchQuery, subChannel, resultsByPriority);
            }
        }
    }

    /**
     * Find all media items in tree, which are matching to the query.
     *
     * @param searchQuery User query
     * @param currentNode The current tree node
     * @param resultsByPriority Search results, sorted by matching priority of search query. Keys are priority values. Values are sorted search results lists by item titles.
     */
    private void checkNodeForItems(String searchQuery, ChannelsTreeModel.ChannelNode currentNode, SparseArray<List<ContentData>> resultsByPriority) {
        if (resultsByPriority.get(0).size() + resultsByPriority.get(1).size() + resultsByPriority.get(2).size() > MAX_RESULTS_COUNT) {
            return;
        }
        if (currentNode.getElements() != null) {
            for (AbstractElement element : currentNode.getElements()) {
                // Channel elements are skipped here; channels are collected from the nodes
                // themselves by checkNodeForChannels.
                if (element.isChannel()) {
                    continue;
                }

                int priority = getSearchPriority(element.getTitle(), searchQuery);
                if (priority != -1) {
                    List<ContentData> searchResults = resultsByPriority.get(priority);
                    searchResults.add(MediaItemBinderData.getFromElement(element));
                    continue;
                }

                priority = getSearchPriority(element.getDescription(), searchQuery);
                if (priority != -1) {
                    List<ContentData> searchResults = resultsByPriority.get(priority);
                    searchResults.add(MediaItemBinderData.getFromElement(element));
                    continue;
                }
                boolean isMediaItem = element instanceof MediaItem;
                if (isMediaItem) {
                    priority = getSearchPriority(((MediaItem) element).getKeywords(), searchQuery);
                    if (priority != -1) {
                        List<ContentData> searchResults = resultsByPriority.get(priority);
                        searchResults.add(MediaItemBinderData.getFromElement(element));
                        continue;
                    }
                }

                if (isMediaItem) {
                    priority = getSearchPriority(((MediaItem) element).getStatusLabel(), searchQuery);
                    if (priority != -1) {
                        List<ContentData> searchResults = resultsByPriority.get(priority);
                        searchResults.add(MediaItemBinderData.getFromElement(element));
                    }
                }
            }
        }

        if (currentNode.getSubchannels() != null) {
            for (ChannelsTreeModel.ChannelNode subChannel : currentNode.getSubchannels()) {
                checkNodeForItems(searchQuery, subChannel, resultsByPriority);
            }
        }
    }

    /**
     * Get the search priority value - the closeness of searchQuery to text.
     *
     * @param text Title, description or keywords
     * @param searchQuery User text query
     * @return The priority level of searchQuery in text, or -1, if not found.
     */
    private static int getSearchPriority(String text, String searchQuery) {
        // Null or empty text never matches.
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        String lowerCaseText = text.toLowerCase(Locale.US);
        // Only the first occurrence counts. For query "cat": "Cats" gives 0, "my cat" gives 1
        // (after a non-alphanumeric), "bobcat" gives 2. "bobcat cat" also gives 2, because indexOf
        // finds position 3.
        int currentPosition = lowerCaseText.indexOf(searchQuery);
        if (currentPosition == 0) {
            return 0;
        } else if (currentPosition > 0) {
            return Character.isLetterOrDigit(lowerCaseText.charAt(currentPosition - 1)) ? 2 : 1;
        }
        return -1;
    }

    public void setChannelsTreeModel(ChannelsTreeModel channelsTreeModel) {
        this.channelsTreeModel = channelsTreeModel;
        // The cached result was taken from the old tree, so it is dropped.
        this.lastResult = null;
    }

    public void setLastSearchResult(String lastSearchQuery, List<? extends ContentData> lastSearchResult) {
        // The stored query is compared with the lowercased, trimmed query, so it only takes effect
        // in that form.
        this.lastResult = new LastResult(lastSearchResult, lastSearchQuery);
    }
}
