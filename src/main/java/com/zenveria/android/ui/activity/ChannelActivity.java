/*
 * Shows one channel of a content source and keeps its items up to date. readArguments fixes the
 * channel from the saved state or the intent, falling back to the last active context and the root
 * slug. onCreate then starts two independent background loads: device settings, and the channel
 * through loadChannel. loadChannel finds the tree node and titles, then fetchElements pulls
 * elements from cache, database or network into FilteredElementsViewModel. The view model's
 * LiveData drives onFilteredDataChanged, which refills the adapters that createUI built. Event bus
 * callbacks for sync results and downloads refetch elements or refresh rows, and the dialog
 * callbacks can finish the screen.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;
import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.MetricsProvider;
import com.zenveria.android.R;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.DataSource;
import com.zenveria.android.enums.DirectoryType;
import com.zenveria.android.enums.ImageSource;
import com.zenveria.android.event.ChannelSyncResultEvent;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.features.workspace.WorkspacesActivity;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.media.ProgressIndicatorUpdater;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ElementCounts;
import com.zenveria.android.model.FilterInfoItem;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.MediaFilter;
import com.zenveria.android.model.collections.MediaCollection;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.collections.provider.UserCollectionsProvider;
import com.zenveria.android.pieces.AbstractDocumentEpisode;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.FilteredData;
import com.zenveria.android.pieces.InvocationContext;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.navigation.NavigationDrawerItem;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.adapter.FlexibleAdapterWrapper;
import com.zenveria.android.ui.adapter.NavigationDrawerAdapter;
import com.zenveria.android.ui.adapter.ZenveriaItemsAdapter;
import com.zenveria.android.ui.binder.FilterInfoItemBinder;
import com.zenveria.android.ui.binder.data.ChannelBinderData;
import com.zenveria.android.ui.binder.data.ContentData;
import com.zenveria.android.ui.binder.data.MediaItemBinderData;
import com.zenveria.android.ui.dialog.AlertDialogFragment;
import com.zenveria.android.ui.dialog.ChooseCollectionDialogFragment;
import com.zenveria.android.ui.dialog.FilterDialogFragment;
import com.zenveria.android.ui.dialog.OfflineExpirationDialog;
import com.zenveria.android.ui.dialog.TermsOfUseDialog;
import com.zenveria.android.ui.dialog.UpdateApplicationDialogFragment;
import com.zenveria.android.ui.fragment.BrowsingFragment;
import com.zenveria.android.ui.listener.AddItemToCollectionListener;
import com.zenveria.android.ui.listener.AnimateToolbarOnScrollListener;
import com.zenveria.android.ui.widget.ProgressIndicatorView;
import com.zenveria.android.upload.UploadManager;
import com.zenveria.android.upload.activity.UploadWizardActivity;
import com.zenveria.android.utils.AsyncFetcher;
import com.zenveria.android.utils.IntentHelper;
import com.zenveria.android.utils.MediaUtils;
import com.zenveria.android.utils.Result;
import com.zenveria.android.viewmodel.FilteredElementsViewModel;
import com.zenveria.android.viewmodel.NavigationDrawerViewModel;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The channel browser: the folders and items of one channel in a grid or a list (as set in the settings), with the
 * banner of the content source, pull-to-refresh, the media filter, the search, the download and sync progress bar
 * and, at the root channel, the navigation drawer (collections, settings, sign-in/out, exit).
 */
public class ChannelActivity extends ZenveriaBrowsingActivity implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, FilterDialogFragment.FilterDialogListener,
        NavigationDrawerAdapter.OnNavigationItemClickListener, AddItemToCollectionListener,
        AlertDialogFragment.Listener, OfflineExpirationDialog.ExpirationListener, DrawerLayoutLocker {

    private static final Logger L = Logger.getLogger(ChannelActivity.class);

    /**
     * Keys used both for the launching intent's extras and for the saved instance state, so
     * readArguments can read either bundle the same way.
     */
    private static final String EXTRA_SLUG = "slug";
    private static final String EXTRA_CONTENT_SOURCE = "contentsource";
    private static final String EXTRA_ACTIVE_USER_NAME = "activeusername";
    private static final String EXTRA_ACTIVE_USER_DISPLAY_NAME = "activeuserdisplayname";
    private static final String EXTRA_VIEW_HINT = "CHANNEL_VIEW_HINT";
    private static final String EXTRA_TITLE = "title";

    /**
     * Fragment tags let each dialog be found again, so it is not shown twice, and let
     * onAlertDialogClick tell the terms-of-use dialog apart from other alert dialogs.
     */
    private static final String TAG_TERMS_OF_USE_DIALOG = "termsOfUseDialog";
    private static final String TAG_UPDATE_DIALOG = "updateApplicationDialog";
    private static final String TAG_FILTER_DIALOG = "filterDialog";
    private static final String TAG_CHOOSE_COLLECTION = "chooseCollection";

    /**
     * Ids of the options menu items added in onPrepareOptionsMenu and dispatched in
     * onOptionsItemSelected.
     */
    private static final int MENU_SEARCH = 30;
    private static final int MENU_FILTER = 31;
    private static final int MENU_DOWNLOADS = 32;

    /**
     * Ids of the per-item context menu entries built in onCreateContextMenu and handled in
     * onContextItemSelected.
     */
    private static final int CONTEXT_INFO = 40;
    private static final int CONTEXT_DOWNLOAD = 41;
    private static final int CONTEXT_STOP_DOWNLOAD = 42;
    private static final int CONTEXT_ERASE = 43;
    private static final int CONTEXT_ADD_TO_COLLECTION = 44;

    /**
     * The injected fields are filled by the component injection in the constructor, so they are
     * usable from the start of onCreate.
     */
    @Inject
    transient IZenveria app;
    @Inject
    transient ChannelsManager channelsManager;
    @Inject
    transient BaseMediaManager mediaManager;
    @Inject
    transient ISettingsManager settingsManager;
    @Inject
    transient SecretManager secretManager;
    @Inject
    transient BaseContentSourceManager contentSourceManager;
    @Inject
    transient INetworkManager networkManager;
    @Inject
    transient IDatabaseManager databaseManager;
    @Inject
    MetricsProvider metricsProvider;
    @Inject
    transient DrawableManager drawableManager;
    @Inject
    transient UploadManager uploadManager;
    @Inject
    transient UserCollectionsProvider collectionsProvider;

    /**
     * The channel's identity, set by readArguments and written back in onSaveInstanceState.
     * description is not saved; loadChannel reloads it each time the activity is created.
     */
    private String contentSourceSlug;
    private String channelSlug;
    private String activeUserName;
    private String activeUserDisplayName;
    private String title;
    private String description;
    private String viewHint;
    private ChannelId channelId;
    private ContextId contextId;

    /**
     * Stays null until loadDeviceSettings delivers, so each use checks for null or falls back to a
     * default.
     */
    private DeviceSettings deviceSettings;
    /**
     * Starts as an empty set and is replaced on the background thread of loadChannel;
     * setupItemBinders hands it to the folder binder.
     */
    private Collection<ChannelId> channelsWithNewItems = Collections.emptySet();

    private ZenveriaItemsAdapter itemsAdapter;
    private FilteredItemsAdapter listAdapter;
    /**
     * Starts as FilteredData.EMPTY so createUI can build the adapters before the view model has
     * emitted anything; null emissions are mapped back to EMPTY.
     */
    private FilteredData filteredData = FilteredData.EMPTY;
    /**
     * Null until the view model's counts arrive; showFilterDialog then omits the existing media
     * types and status labels.
     */
    private ElementCounts elementCounts;
    private FilteredElementsViewModel filteredElementsViewModel;
    /**
     * Loaded once, lazily, on the background thread of loadChannel; onDestroy resets the view
     * model only if this was ever set.
     */
    private ChannelsTreeModel treeModel;
    private final ChannelPreloader channelPreloader = new ChannelPreloader();

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationDrawerAdapter navigationAdapter;
    /**
     * Fed by app events only between onResume and onPause, when it is registered as a listener.
     */
    private final ProgressIndicatorUpdater progressIndicatorUpdater = new ProgressIndicatorUpdater();

    /**
     * Item under the context menu, stored in onCreateContextMenu and read back in
     * onContextItemSelected. It is stored before the media-item check, so it can hold a folder for
     * which no menu entries were added.
     */
    private ContentData contextMenuItem;

    /**
     * Handed to the media item binder. Before the device settings load, every status label colour
     * is 0; after that, the lookups go to the loaded settings.
     */
    private final ChannelSettingsProvider channelSettingsProvider = new ChannelSettingsProvider() {
        @Override
        public int getStatusLabelColor(String statusName) {
            return deviceSettings != null ? deviceSettings.getStatusLabelColor(statusName, true) : 0;
        }

        @Override
        public String getActiveUser() {
            return activeUserName;
        }
    };

    /**
     * @return the intent of the browser of a channel
     */
    public static Intent createIntent(Context context, ChannelId channelId) {
        return IntentHelper.createIntent(context, ChannelActivity.class, channelId.getContentSourceSlug(),
                channelId.getChannelSlug(), channelId.getUserId(), null);
    }

    /**
     * @param title the title to show, null for the title of the channel
     * @return the intent of the browser of a channel
     */
    public static Intent createIntent(Context context, Channel channel, String title) {
        // A null title falls back to the channel's own title; the channel's list view hint travels
        // along for getBrowseModelPreference.
        return createIntent(context, channel.getChannelId())
                .putExtra(EXTRA_VIEW_HINT, channel.getListViewHint())
                .putExtra(EXTRA_TITLE, title != null ? title : channel.getTitle());
    }

    public ChannelActivity() {
        // Injection happens in the constructor, so every @Inject field is already set before any
        // lifecycle callback runs.
        Zenveria.getComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An exit request finishes the activity before any arguments are read or any layout is
        // inflated, so the rest of onCreate never runs and later callbacks must cope with null
        // views and view models.
        if (getIntent().getBooleanExtra(Zenveria.EXIT, false)) {
            finish();
            return;
        }

        // A restored instance reads only its own saved bundle and ignores the intent extras, so it
        // reopens the same channel, title and user.
        readArguments(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());

        setContentView(R.layout.channel_activity);

        final Toolbar toolbar = findViewById(R.id.channels_toolbar);
        setSupportActionBar(toolbar);
        // before the navigation button is added: the mediator takes the title view as the toolbar's first child
        getTitleBarMediator();
        setupNavigation(toolbar);

        final ProgressIndicatorView progressView = findViewById(R.id.channel_progress_indicator);
        progressIndicatorUpdater.setProgressView(progressView);

        // The view model is scoped to this activity, so it survives configuration changes. Its
        // observers are bound to this lifecycle and only deliver while the activity is started.
        filteredElementsViewModel = new ViewModelProvider(this).get(FilteredElementsViewModel.class);
        filteredElementsViewModel.getFilteredData().observe(this, new Observer<FilteredData>() {
            @Override
            public void onChanged(FilteredData data) {
                onFilteredDataChanged(data);
            }
        });
        filteredElementsViewModel.getElementCounts().observe(this, new Observer<ElementCounts>() {
            @Override
            public void onChanged(ElementCounts counts) {
                // The counts are stored for showFilterDialog, and the options menu is rebuilt.
                elementCounts = counts;
                supportInvalidateOptionsMenu();
            }
        });

        // title may still be null at this point, for example after createIntent(Context,
        // ChannelId); loadChannel sets it again once the channel is resolved.
        getTitleBarMediator().setTitle(title, description, this);

        // The two loads run independently and either may finish first. onDeviceSettingsLoaded and
        // loadChannel both call refreshItemBinders, so the binders end up with whatever has
        // arrived.
        loadDeviceSettings();
        loadChannel(false);

        // Pending upload URIs open the upload wizard only on a fresh start, not after a recreate,
        // so rotating the screen does not open the wizard again.
        if (savedInstanceState == null && uploadManager.getUris() != null && !uploadManager.getUris().isEmpty()) {
            startActivity(new Intent(this, UploadWizardActivity.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the exit flag of a new intent is honoured; any other extras are ignored, so this
        // instance keeps showing its channel.
        if (intent.getBooleanExtra(Zenveria.EXIT, false)) {
            finish();
        }
    }

    /**
     * Fills each gap from a fallback. Example: with no extras, the source slug comes from the last
     * active context (or the default source when there is none), the user comes from the last
     * context, and the channel becomes ChannelsTreeModel.ROOT_SLUG. The two ids are derived last,
     * from the completed values.
     */
    private void readArguments(Bundle extras) {
        if (extras != null) {
            contentSourceSlug = extras.getString(EXTRA_CONTENT_SOURCE);
            channelSlug = extras.getString(EXTRA_SLUG);
            activeUserName = extras.getString(EXTRA_ACTIVE_USER_NAME);
            activeUserDisplayName = extras.getString(EXTRA_ACTIVE_USER_DISPLAY_NAME);
            title = extras.getString(EXTRA_TITLE);
            viewHint = extras.getString(EXTRA_VIEW_HINT);
        }
        final ContextId lastContextId = settingsManager.getLastActiveContextId();
        if (contentSourceSlug == null) {
            contentSourceSlug = lastContextId != null ? lastContextId.getContentSourceSlug()
                    : contentSourceManager.getDefaultContentSourceSlug();
        }
        if (activeUserName == null && lastContextId != null) {
            activeUserName = lastContextId.getUserId();
        }
        if (channelSlug == null) {
            channelSlug = ChannelsTreeModel.ROOT_SLUG;
        }
        contextId = ContextId.make(contentSourceSlug, activeUserName);
        channelId = ChannelId.make(channelSlug, contextId);
    }

    private boolean isRootChannel() {
        return ChannelsTreeModel.ROOT_SLUG.equals(channelSlug);
    }

    /**
     * Only the root channel gets a drawer toggle and the navigation list. Other channels lock the
     * drawer closed and show the Up arrow, which onOptionsItemSelected turns into finish().
     */
    private void setupNavigation(Toolbar toolbar) {
        drawerLayout = findViewById(R.id.channel_drawer_layout);
        final ActionBar actionBar = getSupportActionBar();
        if (isRootChannel()) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.channel_open_navigation, R.string.channel_close_navigation);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();

            final RecyclerView navigationList = findViewById(R.id.channel_navigation_list);
            navigationList.setLayoutManager(new LinearLayoutManager(this));
            navigationAdapter = new NavigationDrawerAdapter(this);
            navigationList.setAdapter(navigationAdapter);

            // The drawer's view model is created through AndroidViewModelFactory with the
            // application; its item list replaces the adapter data on each change.
            final NavigationDrawerViewModel navigationViewModel = new ViewModelProvider(this,
                    new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(NavigationDrawerViewModel.class);
            navigationViewModel.getNavigationItems().observe(this, new Observer<List<NavigationDrawerItem>>() {
                @Override
                public void onChanged(List<NavigationDrawerItem> items) {
                    navigationAdapter.setData(items);
                }
            });
        } else {
            lockClosed();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause. syncProgressView brings the bar
        // up to date with progress that happened while the listener was unregistered.
        app.registerEventListener(progressIndicatorUpdater);
        progressIndicatorUpdater.syncProgressView();
        // The visibility key is "channel" followed by the channel id's string form; onPause clears
        // it with null.
        drawableManager.setCurrentlyVisible("channel" + channelId);
        setupMediaController();
        // Asks the view model to refresh the filtered data each time the screen returns to the
        // foreground.
        if (filteredElementsViewModel != null) {
            filteredElementsViewModel.updateIfNecessary();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.unregisterEventListener(progressIndicatorUpdater);
        drawableManager.setCurrentlyVisible(null);
    }

    @Override
    protected void onDestroy() {
        // Both fields are checked because onCreate can finish early on an exit request, before
        // either is set; the tree model is reset only if loadChannel had set one.
        if (filteredElementsViewModel != null && treeModel != null) {
            filteredElementsViewModel.resetTreeModel();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // description is deliberately not stored; loadChannel reloads it each time the activity is
        // created.
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_CONTENT_SOURCE, contentSourceSlug);
        outState.putString(EXTRA_SLUG, channelSlug);
        outState.putString(EXTRA_ACTIVE_USER_NAME, activeUserName);
        outState.putString(EXTRA_ACTIVE_USER_DISPLAY_NAME, activeUserDisplayName);
        outState.putString(EXTRA_TITLE, title);
        outState.putString(EXTRA_VIEW_HINT, viewHint);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when no drawer is open.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected User getActiveUser() {
        // Returns null when the content source is unknown or when no user name is known.
        final ContentSource contentSource = contentSourceManager.getContentSource(contentSourceSlug);
        return contentSource == null || activeUserName == null ? null : contentSource.getUserByName(activeUserName);
    }

    /**
     * The channel's own view hint is used while the user has not chosen grid or list in the settings.
     */
    @Override
    protected BrowseModel getBrowseModelPreference() {
        // The explicit choice wins. When none exists, the channel's hint is parsed, with the
        // general browse-model setting passed as the second argument.
        final BrowseModel chosen = settingsManager.getBrowseModel(false);
        if (chosen != null) {
            return chosen;
        }
        return BrowseModel.parse(viewHint, settingsManager.getBrowseModel());
    }

    @Override
    public View getToolbarView() {
        return findViewById(R.id.channel_top_bar);
    }

    // ---------------------------------------------------------------- browsing UI

    @Override
    protected void createUI(final BrowseModel mode) {
        // Binders are configured before data is set. The data is whatever filteredData holds now,
        // possibly EMPTY, and later emissions refill the adapter through onFilteredDataChanged.
        itemsAdapter = new ZenveriaItemsAdapter(getLayoutInflater());
        setupItemBinders(mode);
        itemsAdapter.setData(filteredData.getVisibleElements());
        // The wrapper adds the row for filtered-out items after the wrapped items, using the
        // filter-info binder for this mode.
        listAdapter = new FilteredItemsAdapter(itemsAdapter, FilterInfoItemBinder.getInstance(mode));
        listAdapter.setFilteredOutCount(filteredData.getFilteredOutElementCount());

        browsingFragment.setListAdapter(listAdapter);
        browsingFragment.setOnItemClickListener(this);
        // The banner and the background need the fragment's views, so they are set up only once
        // the fragment reports that its view exists.
        browsingFragment.addCreateViewListener(new BrowsingFragment.CreateViewListener() {
            @Override
            public void onCreateView(View rootView, Bundle savedInstanceState) {
                onBrowsingViewCreated();
            }
        });

        // Example: 1080 by 1920 gives portrait true; a square screen counts as landscape.
        final boolean isPortrait = screenWidth < screenHeight;
        callObject = createBannerCallObject(contentSourceSlug, screenWidth, isPortrait, activeUserName);

        // Titles are set again because createUI can run after loadChannel has already resolved
        // them.
        getTitleBarMediator().setTitle(title, description, this);
        browsingFragment.setTitle(title, description, this);
    }

    /**
     * (Re)configures the binders of the items: the status label colours of the content source, the folders
     * with new items.
     */
    private void setupItemBinders(BrowseModel mode) {
        // Until the real settings arrive, a default DeviceSettings for this source slug is used;
        // refreshItemBinders rebuilds both binders once settings or the channels with new items
        // arrive.
        final DeviceSettings settings = deviceSettings != null ? deviceSettings : new DeviceSettings(contentSourceSlug);
        itemsAdapter.setupMediaItemBinder(mode, metricsProvider, settings, channelSettingsProvider);
        itemsAdapter.setupChannelItemBinder(mode, metricsProvider, settings, channelsWithNewItems);
    }

    private void refreshItemBinders() {
        // Does nothing before createUI, because itemsAdapter is still null then; createUI itself
        // picks up the current settings.
        if (itemsAdapter != null && getBrowseModel() != null) {
            setupItemBinders(getBrowseModel());
            itemsAdapter.notifyDataSetChanged();
        }
    }

    private void onBrowsingViewCreated() {
        // callObject was set in createUI, which runs before the fragment creates its view.
        setBannerLoadingTask(browsingFragment.createBannerLoadingTask(callObject));

        // the top bar lies over the grid/list (the banner leaves room for it) and slides away while scrolling
        final AbsListView scrollableView = browsingFragment.getScrollableView();
        final View topBar = getToolbarView();
        if (scrollableView != null && topBar != null) {
            scrollableView.setOnScrollListener(new AnimateToolbarOnScrollListener(topBar));
        }

        // The result may arrive off the UI thread, so the bitmap is posted to it. The fragment is
        // checked again at run time because the activity may have lost it by then. A null bitmap
        // changes nothing.
        drawableManager.getBackgroundImage(getResources(), contentSourceSlug)
                .setResultListener(new AsyncFetcher.ResultListener<Bitmap, ImageSource>() {
                    @Override
                    public void onResult(Result<Bitmap, ImageSource> result) {
                        final Bitmap bitmap = result.getValue();
                        if (bitmap != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (browsingFragment != null) {
                                        browsingFragment.setBackgroundImage(bitmap);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onDone(Result<Bitmap, ImageSource> result) {
                    }
                });
    }

    private void onFilteredDataChanged(FilteredData data) {
        // When the UI does not exist yet, only the field is updated and createUI reads it later.
        // The refresh spinner stops on every emission, including an empty one.
        filteredData = data != null ? data : FilteredData.EMPTY;
        if (itemsAdapter != null) {
            itemsAdapter.setData(filteredData.getVisibleElements());
            listAdapter.setFilteredOutCount(filteredData.getFilteredOutElementCount());
            listAdapter.notifyDataSetChanged();
        }
        if (browsingFragment != null) {
            browsingFragment.stopRefreshing();
        }
    }

    // ---------------------------------------------------------------- loading

    private void loadDeviceSettings() {
        // Only non-null results go on, and they are handled on the UI thread. A failed or empty
        // load leaves deviceSettings null.
        contentSourceManager.getDeviceSettings(contentSourceSlug)
                .setResultListener(new AsyncFetcher.ResultListener<DeviceSettings, DataSource>() {
                    @Override
                    public void onResult(final Result<DeviceSettings, DataSource> result) {
                        if (result.isNotNull()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onDeviceSettingsLoaded(result.getValue());
                                }
                            });
                        }
                    }

                    @Override
                    public void onDone(Result<DeviceSettings, DataSource> result) {
                    }
                });
    }

    private void onDeviceSettingsLoaded(DeviceSettings settings) {
        // The field is set even for a finished activity; only the UI work below is skipped.
        deviceSettings = settings;
        if (isFinished()) {
            return;
        }
        // Binders are rebuilt first so the status colours apply; then the terms-of-use and update
        // prompts are checked against the new settings.
        refreshItemBinders();
        checkTermsOfUse(settings);
        checkApplicationUpdate(settings);
    }

    /**
     * Asks to update the app when the content source needs a newer version (a versionCode) than this one; after
     * "later" it asks again once the delay of the app has passed.
     */
    private void checkApplicationUpdate(DeviceSettings settings) {
        // Skipped when no minimum is set, when the app's delay has not expired, when the dialog is
        // already shown, or when the state is saved, because showing a fragment after that would
        // throw. Example: minimum " 120 " trims to 120, and versionCode 118 shows the dialog. A
        // non-numeric minimum is only logged.
        final String minimumVersion = settings.getAndroidNotifyUpgradeIfVersionLessThan();
        if (TextUtils.isEmpty(minimumVersion) || !app.hasUpdateDialogShownDelayExpired()
                || getSupportFragmentManager().findFragmentByTag(TAG_UPDATE_DIALOG) != null
                || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        try {
            if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < Integer.parseInt(minimumVersion.trim())) {
                UpdateApplicationDialogFragment.newInstance().show(getSupportFragmentManager(), TAG_UPDATE_DIALOG);
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException | NumberFormatException e) {
            L.w("Can't compare the app version with " + minimumVersion, e);
        }
    }

    /**
     * The terms of use of the content source must be accepted before its content is browsed.
     */
    private void checkTermsOfUse(DeviceSettings settings) {
        // Acceptance is stored per context id and URL, so a changed terms URL asks again. The
        // dialog is not shown twice or after the state is saved.
        final String termsOfUseUrl = settings.getTermsOfUseUrl();
        if (!TextUtils.isEmpty(termsOfUseUrl) && !settingsManager.isTermsOfUseAccepted(contextId, termsOfUseUrl)
                && getSupportFragmentManager().findFragmentByTag(TAG_TERMS_OF_USE_DIALOG) == null
                && !getSupportFragmentManager().isStateSaved()) {
            TermsOfUseDialog.newInstance(termsOfUseUrl).show(getSupportFragmentManager(), TAG_TERMS_OF_USE_DIALOG);
        }
    }

    /**
     * Loads the elements of the channel: from the cache or the database, from the network when asked or when
     * nothing is stored yet.
     */
    private void loadChannel(final boolean fromNetwork) {
        // The tree model and database reads run in doInBackground; onPostExecute runs on the UI
        // thread. The result array holds the title at index 0 and the description at index 1, and
        // either stays null when nothing is found.
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... voids) {
                // The tree model is fetched and handed to the view model only on the first load;
                // later loads, such as a pull-to-refresh, reuse it and only reset the channel
                // node.
                if (treeModel == null) {
                    treeModel = channelsManager.getChannelsTreeModel(contextId);
                    filteredElementsViewModel.setTreeModel(treeModel);
                }
                filteredElementsViewModel.setChannelNode(treeModel.findChannelNode(channelId));
                channelsWithNewItems = databaseManager.getChannelsWithNewItems();

                final String[] titles = new String[2];
                final ContentSource contentSource = contentSourceManager.getContentSource(contentSourceSlug);
                if (isRootChannel()) {
                    if (contentSource != null) {
                        titles[0] = contentSource.getTitle();
                        titles[1] = contentSource.getDescription();
                    }
                } else {
                    // A sub-channel missing from the tree falls back to the database copy for its
                    // title and description.
                    final ChannelsTreeModel.ChannelNode node = treeModel.findChannelNode(channelId);
                    Channel channel = node != null ? node.getChannelElement() : null;
                    if (channel == null) {
                        channel = databaseManager.getChannel(channelId);
                    }
                    if (channel != null) {
                        titles[0] = channel.getTitle();
                        titles[1] = channel.getDescription();
                    }
                }
                return titles;
            }

            @Override
            protected void onPostExecute(String[] titles) {
                if (isFinished()) {
                    return;
                }
                // A title from the intent or saved state is kept. The description is always
                // replaced, even with null.
                if (title == null) {
                    title = titles[0];
                }
                description = titles[1];
                refreshItemBinders();
                getTitleBarMediator().setTitle(title, description, ChannelActivity.this);
                if (browsingFragment != null) {
                    browsingFragment.setTitle(title, description, ChannelActivity.this);
                }
                // Elements are fetched only after the view model knows its tree and channel node,
                // so they attach to the right channel.
                fetchElements(fromNetwork);
            }
        }.execute();
    }

    private void fetchElements(boolean fromNetwork) {
        // Example: a refresh passes only NETWORK. Offline, a normal load lists CACHE and DATABASE.
        // Online, it lists CACHE, DATABASE and NETWORK.
        final DataSource[] sources = fromNetwork
                ? new DataSource[]{DataSource.NETWORK}
                : app.isOffline()
                ? new DataSource[]{DataSource.CACHE, DataSource.DATABASE}
                : new DataSource[]{DataSource.CACHE, DataSource.DATABASE, DataSource.NETWORK};
        channelsManager.getChannelElementsFetcher().fetch(channelId, sources)
                .setResultListener(new AsyncFetcher.ResultListener<List<AbstractElement>, DataSource>() {
                    @Override
                    public void onResult(Result<List<AbstractElement>, DataSource> result) {
                        // Each non-null list in a result replaces the view model's unfiltered
                        // elements through onElementsLoaded.
                        final List<AbstractElement> elements = result.getValue();
                        if (elements != null) {
                            onElementsLoaded(elements);
                        }
                    }

                    @Override
                    public void onDone(Result<List<AbstractElement>, DataSource> finalResult) {
                        // The spinner is stopped here only when no final value exists. When there
                        // is data, onFilteredDataChanged stops it after the new list is shown.
                        if (finalResult == null || finalResult.getValue() == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (browsingFragment != null) {
                                        browsingFragment.stopRefreshing();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Elements are converted to binder data, filtering is re-run, and the sub-channels in the list
     * are preloaded for the same context.
     */
    private void onElementsLoaded(List<AbstractElement> elements) {
        filteredElementsViewModel.setUnfilteredElementList(ContentData.convertElementList(elements));
        filteredElementsViewModel.updateIfNecessary();
        channelPreloader.preloadSubchannels(contextId, elements);
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner is stopped and a dialog explains why, and nothing is fetched.
        if (app.isOffline()) {
            if (browsingFragment != null) {
                browsingFragment.stopRefreshing();
            }
            showDialogSafe(DIALOG_NOT_AVAILABLE_OFFLINE);
            return;
        }
        // A delta sync is started for this channel and the channel is reloaded from the network
        // only. The sync's later result event triggers another fetch through onChannelSyncResult.
        channelsManager.fireDeltaSync(channelId);
        loadChannel(true);
    }

    @Subscribe
    public void onChannelSyncResult(ChannelSyncResultEvent event) {
        // Sync results for other channels are ignored. A matching one refetches through the normal
        // cache, database and network sources on the UI thread, unless the activity has finished.
        if (channelId.equals(event.getChannelId())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinished()) {
                        fetchElements(false);
                    }
                }
            });
        }
    }

    @Override
    @Subscribe
    public void onDownloadingEvent(final DownloadingEvent event) {
        // After the superclass handles the event, the affected row's download status is refreshed
        // on the UI thread; events without a media entry change no row.
        super.onDownloadingEvent(event);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (itemsAdapter != null && event.getMediaEntry() != null) {
                    itemsAdapter.updateDownloadStatusIfNecessary(event.getMediaEntry());
                }
            }
        });
    }

    @Override
    @Subscribe
    public void onStatusEvent(StatusEvent event) {
        super.onStatusEvent(event);
    }

    // ---------------------------------------------------------------- items

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the item count belong to the filter row. Example: with 12 visible
        // items, position 12 is the filter row and opens the filter dialog.
        if (itemsAdapter == null || position < 0) {
            return;
        }
        if (position >= itemsAdapter.getCount()) {
            // the row of the filtered-out items
            showFilterDialog();
            return;
        }
        openElement(itemsAdapter.getItem(position));
    }

    private void openElement(ContentData data) {
        // Folders open a new ChannelActivity with the folder's title and this display name. No
        // view hint is passed, so the sub-channel's browse model comes from the settings.
        if (data instanceof ChannelBinderData) {
            final ChannelId subchannelId = ChannelId.make(data.getSlug(), data.getContextId());
            startActivity(createIntent(this, subchannelId)
                    .putExtra(EXTRA_TITLE, data.getTitle())
                    .putExtra(EXTRA_ACTIVE_USER_DISPLAY_NAME, activeUserDisplayName));
        } else {
            // Media items open with a folder invocation context naming this channel's slug.
            mediaManager.openMediaItem(this, data.getItemId(), DirectoryType.CHANNEL,
                    new InvocationContext(InvocationContext.InvocationTarget.FOLDER, channelSlug, null));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The filter row and positions outside the items get no menu. Folders are stored in
        // contextMenuItem but get no entries either.
        if (!(menuInfo instanceof AdapterView.AdapterContextMenuInfo) || itemsAdapter == null) {
            return;
        }
        final int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if (position < 0 || position >= itemsAdapter.getCount()) {
            return;
        }
        contextMenuItem = itemsAdapter.getItem(position);
        if (!(contextMenuItem instanceof MediaItemBinderData)) {
            return;
        }
        menu.setHeaderTitle(contextMenuItem.getTitle());
        menu.add(Menu.NONE, CONTEXT_INFO, 0, R.string.information);
        final MediaItemBinderData mediaData = (MediaItemBinderData) contextMenuItem;
        final MediaEntry mediaEntry = mediaManager.getMediaEntryCached(mediaData.getItemId());
        // Exactly one download action appears: erase when downloaded, stop when queued in the
        // download service, otherwise download, including when no cached entry exists.
        if (mediaEntry != null && mediaEntry.isDownloaded()) {
            menu.add(Menu.NONE, CONTEXT_ERASE, 1, R.string.menu_erase_downloaded);
        } else if (mediaEntry != null && DownloadService.containsInDownloads(mediaData.getItemId())) {
            menu.add(Menu.NONE, CONTEXT_STOP_DOWNLOAD, 1, R.string.esa_stop_download);
        } else {
            menu.add(Menu.NONE, CONTEXT_DOWNLOAD, 1, R.string.esa_download);
        }
        final ContentSource contentSource = contentSourceManager.getContentSource(contentSourceSlug);
        // The collection entry appears only when the content source supports collections.
        if (contentSource != null && contentSource.isSupportsCollections()) {
            menu.add(Menu.NONE, CONTEXT_ADD_TO_COLLECTION, 2, R.string.add_to_collection);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item comes from the stored context menu target, not from the menu item. Without one,
        // the call goes to the superclass.
        final ContentData data = contextMenuItem;
        if (data == null) {
            return super.onContextItemSelected(item);
        }
        final ItemId itemId = data.getItemId();
        switch (item.getItemId()) {
            case CONTEXT_INFO: {
                // The last argument is true unless the item is a media item that is an episode.
                final Intent intent = EpisodeShowActivity.createIntent(this, contentSourceSlug, data.getSlug(),
                        activeUserName, activeUserDisplayName,
                        !(data instanceof MediaItemBinderData) || !((MediaItemBinderData) data).isEpisode());
                startActivity(intent);
                return true;
            }
            case CONTEXT_DOWNLOAD:
                startItemDownload(itemId);
                return true;
            case CONTEXT_STOP_DOWNLOAD: {
                // When no download service instance exists, stopping does nothing.
                final DownloadService downloadService = Zenveria.getDownloadServiceInstance();
                if (downloadService != null) {
                    downloadService.cancelDownload(itemId);
                }
                return true;
            }
            case CONTEXT_ERASE:
                eraseFile(mediaManager.getMediaEntryCached(itemId));
                return true;
            case CONTEXT_ADD_TO_COLLECTION:
                ChooseCollectionDialogFragment.Companion.newInstance(itemId)
                        .show(getSupportFragmentManager(), TAG_CHOOSE_COLLECTION);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The item is looked up off the UI thread. A missing item is logged, and only document
     * episodes start a download; any other media item type is ignored.
     */
    private void startItemDownload(final ItemId itemId) {
        new AsyncTask<Void, Void, MediaItem>() {
            @Override
            protected MediaItem doInBackground(Void... voids) {
                try {
                    return mediaManager.getMediaItem(itemId);
                } catch (ItemNotFoundException e) {
                    L.e(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(MediaItem mediaItem) {
                if (mediaItem instanceof AbstractDocumentEpisode && !isFinished()) {
                    startDownloadIfPossible((AbstractDocumentEpisode) mediaItem, true, null);
                }
            }
        }.execute();
    }

    @Override
    public void onAddItemToCollection(final ItemId itemId, final MediaCollection collection) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // A missing item falls back to a generic item label. The message has the form
                // title, added or already-in-collection text, then the collection name. Adding
                // runs on the background thread.
                String itemTitle;
                try {
                    final MediaItem mediaItem = mediaManager.getMediaItem(itemId);
                    itemTitle = mediaItem.getTitle();
                } catch (ItemNotFoundException e) {
                    itemTitle = getString(R.string.item);
                }
                final boolean added = collectionsProvider.addItemToCollection(collection, itemId);
                return itemTitle + " " + getString(added ? R.string.item_added : R.string.item_in_collection)
                        + " " + collection.getName();
            }

            @Override
            protected void onPostExecute(String message) {
                // The toast is skipped when the activity has finished before the add completes.
                if (!isFinished()) {
                    Toast.makeText(ChannelActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    // ---------------------------------------------------------------- options menu

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The order values put search first, then filter and downloads, with settings last at 145;
        // only search may show as an action.
        menu.add(Menu.NONE, MENU_SEARCH, 0, R.string.channel_search)
                .setIcon(android.R.drawable.ic_menu_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, MENU_FILTER, 10, R.string.choose_filters)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, MENU_DOWNLOADS, 20, R.string.menu_downloadmanager)
                .setIcon(R.drawable.ic_downloader)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, MENU_SETTINGS, 145, R.string.settings)
                .setIcon(android.R.drawable.ic_menu_preferences)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // At the root, the drawer toggle takes the home button and opens the drawer. Elsewhere
        // drawerToggle is null, so home reaches the case below and finishes.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case MENU_SEARCH:
                startActivity(SearchMediaActivity.createIntent(this));
                return true;
            case MENU_FILTER:
                showFilterDialog();
                return true;
            case MENU_DOWNLOADS:
                startActivity(new Intent(this, DownloadManagerActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFilterDialog() {
        // A filter dialog already on screen is not shown again. The new one starts from the saved
        // media filter, and it gets the existing types and labels only when counts are known.
        if (getSupportFragmentManager().findFragmentByTag(TAG_FILTER_DIALOG) != null) {
            return;
        }
        final FilterDialogFragment dialog = FilterDialogFragment.newInstance(settingsManager.getMediaFilter());
        dialog.setFilterDialogListener(this);
        dialog.setDeviceSettings(deviceSettings);
        if (elementCounts != null) {
            dialog.setExistingMediaTypes(elementCounts.getExistingMediaTypes());
            dialog.setExistingStatusLabels(elementCounts.getExistingStatusLabels());
        }
        dialog.show(getSupportFragmentManager(), TAG_FILTER_DIALOG);
    }

    @Override
    public void onMediaFilterSaved(MediaFilter mediaFilter) {
        // Filtering is re-run after the filter is saved.
        filteredElementsViewModel.updateIfNecessary();
    }

    // ---------------------------------------------------------------- navigation drawer

    @Override
    public void onNavigationItemClicked(NavigationDrawerItem item) {
        // The drawer closes before any navigation. A null target, or one not listed below, does
        // nothing else.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        final String target = item.getTarget();
        if (target == null) {
            return;
        }
        switch (target) {
            case NavigationDrawerItem.TARGET_MY_COLLECTIONS:
                startActivity(new Intent(this, MyCollectionsActivity.class));
                break;
            case NavigationDrawerItem.TARGET_NEW_COLLECTION:
                startActivity(MyCollectionsActivity.Companion.getNewCollectionIntent(this));
                break;
            case NavigationDrawerItem.TARGET_WORKSPACES:
                startActivity(new Intent(this, WorkspacesActivity.class));
                break;
            case NavigationDrawerItem.TARGET_SETTINGS:
                openSettings();
                break;
            case NavigationDrawerItem.TARGET_LOG_OUT:
                logoutActiveUser();
                break;
            case NavigationDrawerItem.TARGET_LOG_IN:
                app.onAccountChanged(this);
                break;
            case NavigationDrawerItem.TARGET_EXIT:
                app.closeApplication(this);
                break;
        }
    }

    @Override
    public void lockOpened() {
        // drawerLayout is null when onCreate finished early, so each lock method checks it.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        }
    }

    @Override
    public void lockClosed() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void unlock() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    // ---------------------------------------------------------------- dialogs

    @Override
    public void onAlertDialogClick(AlertDialogFragment dialog, int which) {
        // On the terms dialog, the positive button stores acceptance for this context and URL; any
        // other button finishes the activity, so browsing continues only after acceptance.
        if (TAG_TERMS_OF_USE_DIALOG.equals(dialog.getTag())) {
            if (which == Dialog.BUTTON_POSITIVE) {
                settingsManager.setAcceptedTermsOfUseUrl(contextId, ((TermsOfUseDialog) dialog).getTermsOfUseUrl());
            } else {
                finish();
            }
        }
    }

    @Override
    public void onAlertDialogCancel(AlertDialogFragment dialog) {
        // Dismissing the terms dialog also finishes the activity; cancels of other alert dialogs
        // are ignored.
        if (TAG_TERMS_OF_USE_DIALOG.equals(dialog.getTag())) {
            finish();
        }
    }

    @Override
    public void onExpireDialogAccept(OfflineExpirationDialog dialog, OfflineExpirationDialog.ExpirationType expireType) {
        // Only the two expired types close the screen; other expiration types let browsing
        // continue.
        if (expireType == OfflineExpirationDialog.ExpirationType.EXPIRED
                || expireType == OfflineExpirationDialog.ExpirationType.WIPE_EXPIRED) {
            finish();
        }
    }

    @Override
    public void onExpireDialogCancel(OfflineExpirationDialog dialog) {
        // Cancelling the expiration dialog always closes the screen.
        finish();
    }

    /**
     * The items of the channel followed by a row telling how many items the media filter hides.
     */
    private static final class FilteredItemsAdapter extends FlexibleAdapterWrapper {
        private final FilterInfoItemBinder filterInfoBinder;
        /**
         * A single shared item whose count setFilteredOutCount updates; the footer view binds it
         * each time it is drawn.
         */
        private final FilterInfoItem filterInfoItem = new FilterInfoItem();

        FilteredItemsAdapter(BaseAdapter adapter, FilterInfoItemBinder filterInfoBinder) {
            super(adapter);
            this.filterInfoBinder = filterInfoBinder;
        }

        void setFilteredOutCount(int count) {
            filterInfoItem.setFilteredOutItemCount(count);
        }

        @Override
        public int getFooterCount() {
            // Example: 3 hidden items give one footer row; 0 gives none, so the row disappears.
            return filterInfoItem.getFilteredOutItemCount() > 0 ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // the filter row opens the filter
            return position >= getWrappedAdapter().getCount() || super.isEnabled(position);
        }

        @Override
        public View getFooterView(int position, View convertView, ViewGroup parent) {
            // A recycled view is bound again; otherwise a new one is inflated through the binder
            // for this browse mode.
            final View view = convertView != null ? convertView
                    : filterInfoBinder.newView(android.view.LayoutInflater.from(parent.getContext()), filterInfoItem, parent);
            filterInfoBinder.bindView(view, filterInfoItem, position);
            return view;
        }
    }
}
