/*
 * Searches the active user's content as the query is typed, with results in two tabs backed by
 * SearchResultFragmentPagerAdapter, folders first and items second. Each text change restarts a
 * 300 ms delay before searchRunnable filters the adapter, while the keyboard search action runs it
 * at once. The adapter calls back onFilterResult to refresh the tab titles and the empty message.
 * The query and both result lists are saved in onSaveInstanceState and restored in onCreate.
 */
package com.zenveria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.R;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.enums.DirectoryType;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.InvocationContext;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.adapter.ZenveriaItemsAdapter;
import com.zenveria.android.ui.adapter.search.SearchResultFragmentPagerAdapter;
import com.zenveria.android.ui.binder.data.ChannelBinderData;
import com.zenveria.android.ui.binder.data.ContentData;
import com.zenveria.android.ui.fragment.BrowsingFragment;
import com.zenveria.android.utils.UiUtils;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Search in the content of the active user: a query field and two tabs, the folders and the items found.
 */
public class SearchMediaActivity extends ZenveriaActivity implements BrowsingFragment.SearchAdapterHolder {

    /**
     * Bundle keys for the query and the two result lists, written in onSaveInstanceState and read
     * back in onCreate.
     */
    private static final String STATE_QUERY = "query";
    private static final String STATE_FOLDERS = "folders";
    private static final String STATE_ITEMS = "items";

    /** Typing pauses this long before the search runs. */
    private static final long SEARCH_DELAY_MS = 300;

    /**
     * Filled by the inject call in the constructor, so they are set before onCreate reads
     * settingsManager.
     */
    @Inject
    transient BaseContentSourceManager contentSourceManager;
    @Inject
    transient ISettingsManager settingsManager;
    @Inject
    transient IDatabaseManager databaseManager;
    @Inject
    transient BaseMediaManager mediaManager;
    @Inject
    transient DrawableManager drawableManager;
    @Inject
    transient ChannelsManager channelsManager;

    private SearchResultFragmentPagerAdapter searchAdapter;
    private EditText queryView;
    private TabLayout tabLayout;
    private TextView emptyView;
    /**
     * Starts as "" and is kept trimmed, and an empty query never shows the "nothing found" view.
     */
    private String query = "";

    /**
     * Reads the query field when it runs, not when it is posted, so a delayed run always searches
     * the latest text. It does nothing if the activity has finished or the adapter is not yet
     * built.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (searchAdapter != null && !isFinished()) {
                searchAdapter.filter(query);
            }
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, SearchMediaActivity.class);
    }

    public SearchMediaActivity() {
        Zenveria.getComponent().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_media_activity);

        final Toolbar toolbar = findViewById(R.id.search_media_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        emptyView = findViewById(R.id.search_media_empty);
        // The adapter gets the last active device settings and this activity, and is built before
        // any search can be posted.
        searchAdapter = new SearchResultFragmentPagerAdapter(getSupportFragmentManager(), this,
                settingsManager.getLastActiveDeviceSettings());
        final ViewPager pager = findViewById(R.id.search_media_pager);
        pager.setAdapter(searchAdapter);
        tabLayout = findViewById(R.id.search_media_tabs);
        tabLayout.setupWithViewPager(pager);

        queryView = findViewById(R.id.search_media_query);
        queryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME search action or an Enter key event runs the search now: any
                // pending delayed run is removed first so it is not filtered twice, and the
                // keyboard is hidden.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    handler.removeCallbacks(searchRunnable);
                    handler.post(searchRunnable);
                    UiUtils.hideKeyboard(queryView);
                    return true;
                }
                return false;
            }
        });

        // Restores the query, and the previous results only when both lists came back. The text is
        // set here, before the TextWatcher below is added, so it does not schedule a delayed
        // search. The explicit post then searches once if the query is non-empty.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString(STATE_QUERY, "");
            @SuppressWarnings("unchecked")
            final ArrayList<ContentData> folders = (ArrayList<ContentData>) savedInstanceState.getSerializable(STATE_FOLDERS);
            @SuppressWarnings("unchecked")
            final ArrayList<ContentData> items = (ArrayList<ContentData>) savedInstanceState.getSerializable(STATE_ITEMS);
            if (folders != null && items != null) {
                searchAdapter.setLastSearchResults(query, folders, items);
            }
            queryView.setText(query);
            queryView.setSelection(query.length());
            if (!TextUtils.isEmpty(query)) {
                handler.post(searchRunnable);
            }
        }

        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so "  cat " searches for "cat" and a field holding only
                // spaces counts as an empty query.
                query = s.toString().trim();
                // Debounce: typing "c", "ca" and "cat" with less than 300 ms between keys cancels
                // each pending run, and filter("cat") runs once, 300 ms after the last key.
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
            }
        });
        updateEmptyView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks "search" as the visible screen for drawableManager while resumed. onPause clears
        // it with null.
        drawableManager.setCurrentlyVisible("search");
    }

    @Override
    protected void onPause() {
        super.onPause();
        drawableManager.setCurrentlyVisible(null);
        // Drops a pending search so the adapter is not filtered while the activity is paused.
        handler.removeCallbacks(searchRunnable);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_QUERY, query);
        if (searchAdapter != null) {
            // Copies the adapter's lists into ArrayLists because putSerializable needs a
            // Serializable value. onCreate reads them back as ArrayList<ContentData>.
            outState.putSerializable(STATE_FOLDERS, new ArrayList<ContentData>(searchAdapter.getChannelElements()));
            outState.putSerializable(STATE_ITEMS, new ArrayList<ContentData>(searchAdapter.getItemsElements()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resolves the user from the last active context, its content source slug and then the user
     * id. It returns null when there is no context or the content source is unknown.
     */
    @Override
    protected User getActiveUser() {
        final ContextId contextId = settingsManager.getLastActiveContextId();
        if (contextId == null) {
            return null;
        }
        final ContentSource contentSource = contentSourceManager.getContentSource(contextId.getContentSourceSlug());
        return contentSource == null ? null : contentSource.getUserByName(contextId.getUserId());
    }

    @Override
    public ZenveriaItemsAdapter getItemsAdapter() {
        return searchAdapter.getItemsAdapter();
    }

    @Override
    public ZenveriaItemsAdapter getFoldersAdapter() {
        return searchAdapter.getFoldersAdapter();
    }

    /**
     * The search for the query is done: the counts in the tabs and the empty view are updated.
     */
    public void onFilterResult(String query) {
        // Ignores results that arrive after the activity has finished. Otherwise it refreshes
        // every tab's text from getPageTitle, then the empty view.
        if (isFinished()) {
            return;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(searchAdapter.getPageTitle(i));
            }
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Example: with query "cat" and no results, the message shows. With query "" the message
        // stays hidden whatever the adapter holds.
        final boolean nothingFound = searchAdapter.isEmpty() && !TextUtils.isEmpty(query);
        emptyView.setVisibility(nothingFound ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens a search result.
     *
     * @param isFoldersView true for the folders tab, false for the items tab
     * @param position      position of the result in its tab
     */
    public void onSearchResultClick(boolean isFoldersView, int position) {
        // The second argument picks the tab, 0 for folders and 1 for items. A null element, such
        // as a position no longer present, is ignored.
        final ContentData data = searchAdapter.getElement(position, isFoldersView ? 0 : 1);
        if (data == null) {
            return;
        }
        // A channel result opens ChannelActivity for that channel id with its title as the "title"
        // extra. Any other result goes to mediaManager as a SEARCH invocation that carries the
        // current query.
        if (data instanceof ChannelBinderData) {
            startActivity(ChannelActivity.createIntent(this, ChannelId.make(data.getSlug(), data.getContextId()))
                    .putExtra("title", data.getTitle()));
        } else {
            mediaManager.openMediaItem(this, data.getItemId(), DirectoryType.UNSWIPABLE,
                    new InvocationContext(InvocationContext.InvocationTarget.SEARCH, null, query));
        }
    }
}
