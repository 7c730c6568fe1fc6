/*
 * Backs a two-page search screen, with folders on page 0 and items on page 1, each page using its
 * own list adapter. A query passed to filter runs through an AdvancedSearchFilter that reads full
 * content from the database. Its publishResults splits the mixed result list by runtime type into
 * the two adapters, then hands control to the base filter, whose listener callback is forwarded to
 * the search activity. Separately, a background task collects channels with new items plus all
 * their non-root ancestors, then rebinds the folders adapter so those channels can show a banner.
 * Injection must run in the constructor before anything else reads the injected fields.
 */
package com.zenveria.android.ui.adapter.search;

import android.os.AsyncTask;
import android.widget.Filter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.MetricsProvider;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.activity.ChannelSettingsProvider;
import com.zenveria.android.ui.activity.SearchMediaActivity;
import com.zenveria.android.ui.adapter.ZenveriaItemsAdapter;
import com.zenveria.android.ui.binder.data.ChannelBinderData;
import com.zenveria.android.ui.binder.data.ContentData;
import com.zenveria.android.ui.binder.data.MediaItemBinderData;
import com.zenveria.android.ui.fragment.BrowsingFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class SearchResultFragmentPagerAdapter extends FragmentPagerAdapter implements SearchFilter.SearchFilterListener {

    private static final Logger logger = Logger.getLogger(SearchResultFragmentPagerAdapter.class);

    /**
     * Fixed page count. getItem, getPageTitle and getElement treat position 0 as folders and any
     * other position as items.
     */
    private static final int COUNT = 2;

    @Inject
    transient IZenveria app;

    @Inject
    transient ISettingsManager settingsManager;

    @Inject
    transient IDatabaseManager databaseManager;

    @Inject
    MetricsProvider metricsProvider;

    @Inject
    transient ChannelsManager channelsManager;

    /**
     * Supplies status colours and the active user to the media-item binder. It reads the settings
     * and contextId fields when called, not when created, so it sees the values assigned later in
     * the constructor. With null settings the colour falls back to 0.
     */
    private ChannelSettingsProvider channelSettingsProvider = new ChannelSettingsProvider() {
        @Override
        public int getStatusLabelColor(String statusName) {
            return settings != null ? settings.getStatusLabelColor(statusName, true) : 0;
        }

        @Override
        public String getActiveUser() {
            return contextId.getUserId();
        }
    };

    private ContextId contextId;
    private DeviceSettings settings;

    private final SearchMediaActivity searchActivity;

    private final ZenveriaItemsAdapter itemsAdapter;
    private final ZenveriaItemsAdapter foldersAdapter;

    private AdvancedSearchFilter searchFilter;

    public SearchResultFragmentPagerAdapter(FragmentManager fm, final SearchMediaActivity searchActivity, final DeviceSettings settings) {
        super(fm);

        // Must come first: settingsManager, metricsProvider and the other injected fields are read
        // on the following lines.
        Zenveria.getComponent().inject(this);

        contextId = settingsManager.getLastActiveContextId();
        // Settings are rebuilt from the last active context's content source slug. This instance
        // is the one passed to both binders and read by channelSettingsProvider.
        this.settings = new DeviceSettings(contextId.getContentSourceSlug());

        this.searchActivity = searchActivity;

        final BrowseModel browseModel = settingsManager.getBrowseModel();

        itemsAdapter = new ZenveriaItemsAdapter(searchActivity.getLayoutInflater());
        itemsAdapter.setupMediaItemBinder(browseModel, metricsProvider, settings, channelSettingsProvider);
        foldersAdapter = new ZenveriaItemsAdapter(searchActivity.getLayoutInflater());
        // The folders binder starts with an empty new-channel set, so no new banners appear until
        // the background task below rebinds it.
        foldersAdapter.setupChannelItemBinder(browseModel, metricsProvider, settings, Collections.<ChannelId> emptySet());

        // Connects the search filter to both adapters: retrieveSearchValues supplies the raw rows
        // and publishResults distributes them.
        searchFilter = new AdvancedSearchFilter() {
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Any failure while splitting or setting data, such as a null result list reaching
                // the loops, is logged and the adapters keep their previous data.
                // super.publishResults still runs afterwards.
                try {
                    if (itemsAdapter != null) {
                        // Each adapter receives only its own type from the same result list. For
                        // example, three channels and five media items give a folders adapter of 3
                        // and an items adapter of 5.
                        itemsAdapter.setData(getItemsFromResults((List<? extends ContentData>) results.values));
                        itemsAdapter.notifyDataSetChanged();
                    }
                    if (foldersAdapter != null) {
                        foldersAdapter.setData(getFoldersFromResults((List<? extends ContentData>) results.values));
                        foldersAdapter.notifyDataSetChanged();
                    }
                } catch (Throwable e) {
                    Logger.getLogger().e(e);
                }
                super.publishResults(constraint, results);
            }

            @Override
            protected List<? extends ContentData> retrieveSearchValues(String constraint) {
                return databaseManager.getSearchFullContent(constraint, true);
            }
        };

        searchFilter.setFilterListener(this);

        // Finding channels with new items queries the database, so it runs off the main thread.
        // onPostExecute runs on the main thread and replaces the folders binder with one that
        // knows the new ids.
        new AsyncTask<Void, Void, Collection<ChannelId>>() {
            @Override
            protected Collection<ChannelId> doInBackground(Void... params) {
                return getNewChannels();
            }

            @Override
            protected void onPostExecute(Collection<ChannelId> newChannelIds) {
                foldersAdapter.setupChannelItemBinder(browseModel, metricsProvider, settings, newChannelIds);
            }
        }.execute();
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 passes true and any other position passes false to the search fragment
        // factory, matching the folders-first order of getPageTitle. Both pages follow the current
        // browse model.
        BrowseModel browseModel = settingsManager.getBrowseModel();
        if (position == 0)
            return BrowsingFragment.createSearchBrowsingFragment(browseModel, true);
        else
            return BrowsingFragment.createSearchBrowsingFragment(browseModel, false);
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles carry the current adapter size. A folders adapter holding 4 entries gives the
        // folders label followed by " (4)".
        if (position == 0)
            return app.getString(R.string.folders) + " (" + foldersAdapter.getCount() + ")";
        else
            return app.getString(R.string.items) + " (" + itemsAdapter.getCount() + ")";
    }

    public List<? extends ContentData> getChannelElements() {
        return foldersAdapter != null ? foldersAdapter.getData() : Collections.<ContentData> emptyList();
    }

    public List<? extends ContentData> getItemsElements() {
        return itemsAdapter != null ? itemsAdapter.getData() : Collections.<ContentData> emptyList();
    }

    /**
     * Filter.filter works asynchronously, so results arrive later through publishResults, not on
     * return.
     */
    public void filter(String newFilterText) {
        searchFilter.filter(newFilterText);
    }

    /**
     * Keeps only MediaItemBinderData entries, in their original order; channels and any other type
     * are dropped.
     */
    private List<? extends ContentData> getItemsFromResults(List<? extends ContentData> targets) {
        List<ContentData> items = new ArrayList<ContentData>();
        for (ContentData x : targets) {
            if (x instanceof MediaItemBinderData) {
                items.add(x);
            }
        }
        return items;
    }

    /**
     * Counterpart of getItemsFromResults for ChannelBinderData. An entry of neither type ends up
     * in no adapter.
     */
    private List<? extends ContentData> getFoldersFromResults(List<? extends ContentData> targets) {
        List<ContentData> folders = new ArrayList<ContentData>();
        for (ContentData x : targets) {
            if (x instanceof ChannelBinderData) {
                folders.add(x);
            }
        }
        return folders;
    }

    /**
     * True only when both pages are empty; one non-empty page is enough to return false.
     */
    public boolean isEmpty() {
        return foldersAdapter.getCount() == 0 && itemsAdapter.getCount() == 0;
    }

    public ZenveriaItemsAdapter getFoldersAdapter() {
        return foldersAdapter;
    }

    public ZenveriaItemsAdapter getItemsAdapter() {
        return itemsAdapter;
    }

    @Override
    public void onFilterResult(String viewTitle) {
        searchActivity.onFilterResult(viewTitle);
    }

    /**
     * Returns the database's channels with new items plus every ancestor of each, stopping below
     * the node whose slug is "__root__". For example, channel C under B under A under the root
     * yields {C, B, A}. The HashSet merges ancestors shared by several channels. A channel not
     * found in the tree is kept but adds no ancestors.
     */
    private Collection<ChannelId> getNewChannels() {
        final Collection<ChannelId> result = databaseManager.getChannelsWithNewItems();
        final Set<ChannelId> channelIdsWithParentIds = new HashSet<ChannelId>(result);
        for (ChannelId channelId : result) {
            final ChannelsTreeModel.ChannelNode channelNode = channelsManager.getChannelsTreeModel(contextId).findChannelNode(channelId);
            if (channelNode != null) {
                ChannelsTreeModel.ChannelNode parentChannelNode = channelNode.getParentNode();
                while (parentChannelNode != null && !"__root__".equals(parentChannelNode.getChannelSlug())) {
                    channelIdsWithParentIds.add(parentChannelNode.getChannelId());
                    parentChannelNode = parentChannelNode.getParentNode();
                }
            }
        }
        return channelIdsWithParentIds;
    }

    /**
     * Section follows the page order: 0 reads from the folders adapter, anything else from the
     * items adapter.
     */
    public ContentData getElement(int position, int section) {
        if (section == 0)
            return foldersAdapter.getItem(position);
        else
            return itemsAdapter.getItem(position);
    }

    /**
     * Concatenates folders then items into one list and seeds the filter with it for the given
     * query text. Both lists must be non-null because addAll is called on each.
     */
    public void setLastSearchResults(String filter, List<? extends ContentData> folders, List<? extends ContentData> items) {
        List<ContentData> lastSearchResults = new ArrayList<ContentData>();
        lastSearchResults.addAll(folders);
        lastSearchResults.addAll(items);
        searchFilter.setLastSearchResult(filter, lastSearchResults);
    }
}
