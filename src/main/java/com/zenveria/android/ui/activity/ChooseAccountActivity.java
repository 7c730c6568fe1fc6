/*
 * Lets the user pick one of the accounts bound to a content source, then opens that source's
 * channel screen for the chosen account. onCreate looks up the source by its key on the shared
 * thread pool and waits for the result. onResume refreshes the bound users in the background and
 * fills the list, appending ADD_USER when bindings are supported and the app is online. A click
 * opens the bindings screen for ADD_USER; for an account it makes the account's context active,
 * fetches device settings, checks terms of use and starts the channel activity. With exactly one
 * user and SINGLE_START_ALLOWED unset, that user is chosen at once and the screen finishes after
 * the channel starts.
 */
package com.zenveria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.MetricsProvider;
import com.zenveria.android.R;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.DataSource;
import com.zenveria.android.enums.ImageSource;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.pieces.user.UserName;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.adapter.SimpleBindingAdapter;
import com.zenveria.android.ui.binder.UserItemBinder;
import com.zenveria.android.ui.binder.ViewBinder;
import com.zenveria.android.ui.fragment.BrowsingFragment;
import com.zenveria.android.utils.AsyncFetcher;
import com.zenveria.android.utils.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.inject.Inject;

public class ChooseAccountActivity extends ZenveriaBrowsingActivity
        implements AdapterView.OnItemClickListener {
    private static final Logger L = Logger.getLogger(ChooseAccountActivity.class);

    /**
     * Marker row for adding an account; onItemClick detects it with equals and opens the bindings
     * screen instead of choosing it.
     */
    public static final User ADD_USER = new User("", "");
    /**
     * Intent extra; when true, a source with a single user still shows the list instead of
     * choosing that user automatically and finishing.
     */
    public static final String SINGLE_START_ALLOWED = "singleStartAllowed";

    /**
     * Backing list read directly by UsersAdapter; it is cleared and refilled only in reloadUsers'
     * onPostExecute, on the main thread.
     */
    private final List<User> boundUsers = new ArrayList<>();
    @Inject BaseContentSourceManager contentSourceManager;
    @Inject DrawableManager drawableManager;
    @Inject MetricsProvider metricsProvider;
    @Inject transient ISettingsManager settingsManager;
    private UsersAdapter adapter;
    /**
     * Content source key from the "contentsource" extra or saved state; used for the lookup, the
     * banner, the background image and the channel start.
     */
    private String source;
    /**
     * title1 and title2 start from the extras but onCreate overwrites them with the source's title
     * and description; both are saved in onSaveInstanceState.
     */
    private String title1;
    private String title2;

    private ContentSource contentSource;
    /**
     * Set by chooseUser and read by the settings callback to build the terms-of-use context and
     * start the channel screen.
     */
    private UserName chosenUsername;

    /**
     * Stores the key under the same "contentsource" key that onCreate and onSaveInstanceState use.
     */
    public static Intent createIntent(Context context, String contentSource) {
        return new Intent(context, ChooseAccountActivity.class)
                .putExtra("contentsource", contentSource);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zenveria.getComponent().inject(this);


        // Saved state takes precedence over launch extras; both use the same keys, so a recreated
        // activity gets its source and titles back.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        Future<com.zenveria.android.pieces.ContentSource> contentSourceFuture = null;
        if (extras != null) {
            source = extras.getString("contentsource");
            // The lookup runs on the pool while the layout is set up below; get() then waits until
            // it finishes.
            contentSourceFuture = Zenveria.getThreadPoolExecutor().submit(
                new Callable<ContentSource>() {
                    @Override
                    public ContentSource call() {
                        return contentSourceManager.getContentSource(source);
                    }
                });

            title1 = extras.getString("title");
            title2 = extras.getString("title2");
        }

        setupToolbars();
        // When there were no extras there is no future, so contentSource stays null and the
        // activity finishes below.
        try {
            contentSource = contentSourceFuture == null ? null : contentSourceFuture.get();
        } catch (ExecutionException | InterruptedException e) {
            L.e(e);
            contentSource = null;
        }
        // Nothing can be listed without a source; the return keeps the code below from reading a
        // null contentSource.
        if (contentSource == null) {
            Logger.getLogger().d("Can't find %s", source);
            finish();
            return;
        }

        // Auto-choice for one-user sources; startChannelActivityIfPossible tests the same
        // condition to finish this screen afterwards.
        if (contentSource.getUserCount() == 1
                && !getIntent().getBooleanExtra(SINGLE_START_ALLOWED, false)) {
            chooseUser(contentSource.getBoundUserAt(0));
        }

        title1 = contentSource.getTitle();
        title2 = contentSource.getDescription();
        getTitleBarMediator().setTitle(title1, title2, this);
    }

    private void setupToolbars() {
        setContentView(R.layout.choose_account_layout);

        Toolbar toolbar = findViewById(R.id.accounts_toolbar);
        setSupportActionBar(toolbar);
        toolbar.bringToFront();

        // Hide the progress bar.
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Runs from reloadUsers on the first load, when adapter is still null, so contentSource is
     * already set; it wires the binder, adapter, banner call, click handler and view-creation
     * listener.
     */
    @Override
    protected void createUI(BrowseModel model) {

        ViewBinder<User> binder = UserItemBinder.newInstance(model, metricsProvider, contentSource);
        adapter = new UsersAdapter(binder, getLayoutInflater());
        browsingFragment.setListAdapter(adapter);

        // Orientation from the screen size: 1080x1920 gives portrait, 1920x1080 landscape, and
        // equal sides count as landscape.
        boolean isPortrait = screenWidth < screenHeight;
        callObject = createBannerCallObject(source, screenWidth, isPortrait,
                "app_context_system");

        browsingFragment.setOnItemClickListener(this);
        browsingFragment.addCreateViewListener(browsingFragmentCreateViewListener);

        getTitleBarMediator().setTitle(title1, title2, this);

        setupMediaController();
    }

    /**
     * When the fragment's view is created, starts banner loading with the callObject built in
     * createUI and requests the source's background image.
     */
    private final BrowsingFragment.CreateViewListener browsingFragmentCreateViewListener =
            new BrowsingFragment.CreateViewListener() {
                @Override
                public void onCreateView(View rootView, Bundle savedInstanceState) {
                    ChooseAccountActivity.this.setBannerLoadingTask(
                            browsingFragment.createBannerLoadingTask(callObject));

                    Resources res = browsingFragment.getResources();
                    drawableManager.getBackgroundImage(res, source)
                            .setResultListener(
                                    new AsyncFetcher.ResultListener<Bitmap, ImageSource>() {
                                        @Override
                                        public void onResult(
                                                Result<Bitmap, ImageSource> result) {
                                            // A null bitmap leaves the background as it is;
                                            // runOnUiThread puts the fragment update on the UI
                                            // thread whatever thread delivers the result.
                                            final Bitmap bitmap = result.getValue();
                                            if (bitmap != null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        browsingFragment
                                                                .setBackgroundImage(bitmap);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onDone(Result<Bitmap, ImageSource> result) {
                                        }
                                    });
                }
            };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity returns to the front, so accounts added on the bindings
        // screen appear here.
        reloadUsers();
    }

    /**
     * fillBoundUsers runs off the main thread; the list swap, lazy UI creation and adapter refresh
     * all happen in onPostExecute on the main thread.
     */
    private void reloadUsers() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                contentSource.fillBoundUsers();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                boundUsers.clear();
                boundUsers.addAll(contentSource.getBoundUsers());
                // ADD_USER goes last: two bound users while online give three rows, with ADD_USER
                // at position 2.
                if (contentSource.isSupportsUserBindings() && !app.isOffline()) {
                    boundUsers.add(ADD_USER);
                }

                // The first load builds the UI; later loads reuse the adapter and only notify it.
                if (adapter == null) {
                    createUI(getBrowseModel());
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // A position at or past the list end starts a refresh instead of a choice.
        if (boundUsers.size() <= position) {
            reloadUsers();
            return;
        }

        User user = adapter.getItem(position);
        if (ADD_USER.equals(user)) {
            startActivity(ContentSourcesBindingsActivity.createIntent(this, source));
        } else if (app.isOffline()) {
            chooseUser(user);
        } else {
            updateAndChooseUser(position);
        }
    }

    /**
     * Records the chosen name, makes the user's context active, lets the app update channels for
     * the last active context, then starts the settings fetch that leads to the channel screen.
     */
    private void chooseUser(User user) {
        chosenUsername = new UserName(user.getAccountName(), user.getDisplayName());
        settingsManager.setActiveContextId(ContextId.of(user));
        app.updateChannelsIfWasWiped(settingsManager.getLastActiveContextId());
        loadSettings();
    }

    /**
     * Refreshes bound users in the background, then takes the user at the clicked position from
     * the refreshed list.
     */
    private void updateAndChooseUser(final int position) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                contentSource.fillBoundUsers();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                List<User> users = contentSource.getBoundUsers();
                User user = users.get(position);
                chooseUser(user);
            }
        }.execute();
    }

    /**
     * Fetches device settings for the source's slug; only a non-null result continues, so
     * otherwise the user stays on this screen.
     */
    private void loadSettings() {
        contentSourceManager.getDeviceSettings(contentSource.slug)
                .setResultListener(new AsyncFetcher.ResultListener<DeviceSettings, DataSource>() {
                    @Override
                    public void onResult(Result<DeviceSettings, DataSource> result) {
                        if (result.isNotNull()) {
                            onSettingsLoaded(result.getValue());
                        }
                    }

                    @Override
                    public void onDone(Result<DeviceSettings, DataSource> result) {
                    }
                });
    }

    /**
     * Switches to the UI thread before a toast is shown or an activity is started.
     */
    private void onSettingsLoaded(final DeviceSettings deviceSettings) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startChannelActivityIfPossible(deviceSettings);
            }
        });
    }

    /**
     * Shows the offline toast only when terms cannot be accepted; otherwise starts the channel
     * activity for the source and chosen user.
     */
    private void startChannelActivityIfPossible(DeviceSettings deviceSettings) {
        if (unableToAcceptTermsOfUse(deviceSettings)) {
            showUnableToLoginMessage();
        } else {
            startChannelActivity(source, chosenUsername);
            if (contentSource.getUserCount() == 1
                    && !getIntent().getBooleanExtra(SINGLE_START_ALLOWED, false)) {
                finish();
            }
        }
    }

    /**
     * Returns true only when terms for this context and URL were not accepted before and the app
     * is offline. A null URL is turned into an empty string so it can be looked up. An empty URL
     * while online is recorded as accepted; a non-empty URL, or offline with earlier acceptance,
     * changes nothing.
     */
    private boolean unableToAcceptTermsOfUse(DeviceSettings deviceSettings) {
        String termsOfUseUrl = deviceSettings.getTermsOfUseUrl();
        if (termsOfUseUrl == null) {
            termsOfUseUrl = "";
        }

        ContextId contextId = ContextId.make(contentSource.slug, chosenUsername.accountName);
        boolean acceptedBefore = settingsManager.isTermsOfUseAccepted(contextId, termsOfUseUrl);
        if (!acceptedBefore && app.isOffline()) {
            return true;
        } else if (!TextUtils.isEmpty(termsOfUseUrl) || app.isOffline()) {
            // Do nothing here.
        } else {
            settingsManager.setAcceptedTermsOfUseUrl(contextId, termsOfUseUrl);
        }
        return false;
    }

    private void showUnableToLoginMessage() {
        Toast.makeText(this, R.string.initial_load_offline, Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the keys that onCreate reads back from savedInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("contentsource", source);
        outState.putString("title", title1);
        outState.putString("title2", title2);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (Zenveria.isDebugInfoEnabled) {
            // Debug-only menu item that clears the active context id.
            menu.add("DEBUG: Exit current user").setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            settingsManager.setActiveContextId(null);
                            return true;
                        }
                    });
        }
        return true;
    }

    @Override
    public View getToolbarView() {
        return findViewById(R.id.accounts_toolbar);
    }

    /**
     * No user is active while an account is being chosen.
     */
    @Override
    protected User getActiveUser() {
        return null;
    }

    /**
     * Reads boundUsers directly, so changes show after notifyDataSetChanged.
     */
    private class UsersAdapter extends SimpleBindingAdapter<User> {
        public UsersAdapter(ViewBinder<User> binder, LayoutInflater inflater) {
            super(binder, inflater);
        }

        @Override
        public int getCount() {
            return boundUsers.size();
        }

        @Override
        public User getItem(int i) {
            return boundUsers.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row has id 0; onItemClick works by position and ignores the id.
            return 0;
        }
    }
}
