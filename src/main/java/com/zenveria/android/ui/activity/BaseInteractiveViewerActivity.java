/*
 * Runs the screen around the HTML5 viewer fragment and carries out the viewer's control requests
 * through the inner Controller, which calls back into this activity's private helpers. Sign-in
 * mode depends only on the content-source extra. In that mode getActiveUser returns null, settings
 * are forced into restricted mode, the title comes from the intent, and the activity finishes once
 * the bound user's channels open. The source and user are resolved in one chain: the viewer's own
 * context, else the last active one in settings, else the default content source. openUser,
 * openItemWithQuery and emailItem do their lookups in AsyncTasks whose onPostExecute first checks
 * isFinished.
 */
package com.zenveria.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.R;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.enums.DirectoryType;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.InvocationContext;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.pieces.user.UserName;
import com.zenveria.android.preferences.AccountsActivity;
import com.zenveria.android.ui.InteractiveController;
import com.zenveria.android.ui.fragment.interactive.InteractiveViewerFragment;
import com.zenveria.android.ui.fragment.interactive.InteractiveViewerView;
import com.zenveria.android.utils.IntentHelper;
import com.zenveria.android.utils.Utils;

import javax.inject.Inject;

/**
 * Hosts the HTML5 viewer ({@link InteractiveViewerView}) and answers its "mfly" control calls through an
 * {@link InteractiveController}. Started directly (see {@link #getUrlBindingActivity}) it shows the web sign-in
 * page of a content source whose users bind with the "Url" method; the page ends the sign-in by asking for the
 * bound user, and the channel browser of that user is opened.
 */
public class BaseInteractiveViewerActivity extends ZenveriaActivity implements InteractiveViewerView.Contract {

    private static final Logger L = Logger.getLogger(BaseInteractiveViewerActivity.class);

    /**
     * Keys of the extras set by getUrlBindingActivity. The content-source key alone marks sign-in
     * mode, since isUrlBinding checks only for that key.
     */
    private static final String EXTRA_BINDING_URL = "bindingUrl";
    private static final String EXTRA_BINDING_CONTENT_SOURCE = "bindingContentSource";
    private static final String EXTRA_BINDING_TITLE = "bindingTitle";

    /** Request code of the location permission; the subclasses hand its result to the viewer. */
    protected static final int REQUEST_LOCATION_PERMISSION = 100;

    /**
     * Filled by the component's inject call in the constructor, so they are set before onCreate
     * runs and before any Controller method runs.
     */
    @Inject
    transient BaseMediaManager mediaManager;
    @Inject
    transient IDatabaseManager databaseManager;
    @Inject
    transient BaseContentSourceManager contentSourceManager;
    @Inject
    transient ISettingsManager settingsManager;
    @Inject
    transient ChannelsManager channelsManager;

    /**
     * These stay null when the layout holds no such fragment; every read of interactiveViewerView
     * in this class checks for null first.
     */
    protected InteractiveViewerFragment interactiveViewerFragment;
    protected InteractiveViewerView interactiveViewerView;
    protected InteractiveController controller;

    /**
     * @return the intent of the web sign-in of a content source that binds its users by URL
     */
    public static Intent getUrlBindingActivity(Context context, ContentSource contentSource) {
        // Every intent built here carries the content-source extra, so the activity it starts is
        // always in sign-in mode. The URL comes from the data of the source's "Url" binding
        // method.
        return new Intent(context, BaseInteractiveViewerActivity.class)
                .putExtra(EXTRA_BINDING_URL, contentSource.getBindingMethod("Url").data)
                .putExtra(EXTRA_BINDING_CONTENT_SOURCE, contentSource.slug)
                .putExtra(EXTRA_BINDING_TITLE, contentSource.getTitle());
    }

    public BaseInteractiveViewerActivity() {
        // Injection happens at construction, so the managers already exist when super.onCreate and
        // the subclasses' code run.
        Zenveria.getComponent().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        controller = new Controller();

        setContentView(R.layout.interactive_viewer_activity);
        final Toolbar toolbar = findViewById(R.id.interactive_viewer_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // a framework fragment (it mirrors its content to a presentation display)
        interactiveViewerFragment = (InteractiveViewerFragment) getFragmentManager()
                .findFragmentById(R.id.interactiveViewerFragment);
        // Without the fragment, interactiveViewerView stays null. In sign-in mode with a URL
        // present, the page is then neither loaded nor closed.
        if (interactiveViewerFragment != null) {
            interactiveViewerView = interactiveViewerFragment.getInteractiveViewerView();
        }

        final String bindingUrl = getIntent().getStringExtra(EXTRA_BINDING_URL);
        if (isUrlBinding()) {
            setTitle(getIntent().getStringExtra(EXTRA_BINDING_TITLE));
            // A sign-in intent whose URL is missing or empty has nothing to show, so the error is
            // logged and the activity closes.
            if (TextUtils.isEmpty(bindingUrl)) {
                L.e("Url binding without url");
                finish();
            } else if (interactiveViewerView != null) {
                interactiveViewerView.load(bindingUrl);
            }
        }
    }

    /**
     * True whenever the extra is present, whatever its value, even null.
     */
    private boolean isUrlBinding() {
        return getIntent().hasExtra(EXTRA_BINDING_CONTENT_SOURCE);
    }

    /**
     * Creates the Controller when missing, so this never returns null, even before onCreate.
     * onCreate assigns a new instance in any case.
     */
    @Override
    public InteractiveController getInteractiveController() {
        if (controller == null) {
            controller = new Controller();
        }
        return controller;
    }

    /**
     * The Up button runs the same done request the page can send, which finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            controller.done();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The sign-in page has no user yet, so null is returned there. Otherwise the user is looked up
     * by the slug and user id of the current context. Null comes back when there is no context,
     * when the source is unknown, or when the source has no user of that name.
     */
    @Override
    protected User getActiveUser() {
        if (isUrlBinding()) {
            return null;
        }
        final ContextId contextId = getViewerContextId();
        if (contextId == null) {
            return null;
        }
        final ContentSource contentSource = contentSourceManager.getContentSource(contextId.getContentSourceSlug());
        return contentSource == null ? null : contentSource.getUserByName(contextId.getUserId());
    }

    /**
     * While the sign-in page shows, settings are forced into restricted mode.
     */
    @Override
    protected boolean forceRestrictedSettingsMode() {
        return isUrlBinding();
    }

    /**
     * @return the context of the shown interactive, else the last active one
     */
    private ContextId getViewerContextId() {
        // The viewer's context wins, so once an interactive is loaded its source and user take
        // precedence over the last active one.
        final ContextId contextId = interactiveViewerView != null ? interactiveViewerView.getContextId() : null;
        return contextId != null ? contextId : settingsManager.getLastActiveContextId();
    }

    /**
     * Resolves the source in three steps: the sign-in extra, else the slug of the viewer or last
     * active context, else the default source. A sign-in intent therefore always uses its own
     * slug, whatever the viewer shows.
     */
    private String getContentSourceSlug() {
        final String slug = getIntent().getStringExtra(EXTRA_BINDING_CONTENT_SOURCE);
        if (slug != null) {
            return slug;
        }
        final ContextId contextId = getViewerContextId();
        return contextId != null ? contextId.getContentSourceSlug() : contentSourceManager.getDefaultContentSourceSlug();
    }

    /**
     * Makes the signed-in user the active one and opens the channel browser for it.
     */
    private void openUser(final String accountName) {
        // Read on the main thread before the task starts, because it reads the intent and the
        // viewer. The background code uses only this captured value.
        final String contentSourceSlug = getContentSourceSlug();
        new AsyncTask<Void, Void, User>() {
            @Override
            protected User doInBackground(Void... voids) {
                final ContentSource contentSource = contentSourceManager.getContentSource(contentSourceSlug);
                if (contentSource == null) {
                    return null;
                }
                // fillBoundUsers runs before the lookup, so getUserByName sees the users it fills
                // in.
                contentSource.fillBoundUsers();
                final User user = contentSource.getUserByName(accountName);
                // The active context and active user name change only for a user that was found.
                // An unknown name leaves settings as they were.
                if (user != null) {
                    settingsManager.setActiveContextId(ContextId.make(contentSourceSlug, accountName));
                    contentSource.setActiveUserName(new UserName(accountName, user.getDisplayName()));
                }
                return user;
            }

            @Override
            protected void onPostExecute(User user) {
                // The task can outlive the activity, so its result is dropped once the activity is
                // finished.
                if (isFinished()) {
                    return;
                }
                if (user == null) {
                    Toast.makeText(BaseInteractiveViewerActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                // Opens the user's root channel and passes isUrlBinding on. In sign-in mode the
                // activity then finishes, so Back does not return to the sign-in page.
                final Intent intent = IntentHelper.createRunChannelActivityIntent(BaseInteractiveViewerActivity.this,
                        contentSourceSlug, ChannelsTreeModel.ROOT_SLUG, new UserName(accountName, user.getDisplayName()),
                        isUrlBinding());
                startActivity(intent);
                if (isUrlBinding()) {
                    finish();
                }
            }
        }.execute();
    }

    /**
     * Opens an item of the interactive, asking the item for its type first when extra query parameters are given
     * (those are only meaningful to another interactive).
     */
    private void openItemWithQuery(final ItemId itemId, final String query) {
        // A missing item comes back as null and takes the else branch, so openMediaItem is still
        // called with the item id. Only a document whose type is interactive keeps the query, by
        // starting a new InteractiveViewerActivity.
        new AsyncTask<Void, Void, MediaItem>() {
            @Override
            protected MediaItem doInBackground(Void... voids) {
                try {
                    return mediaManager.getMediaItem(itemId);
                } catch (ItemNotFoundException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(MediaItem mediaItem) {
                if (isFinished()) {
                    return;
                }
                if (mediaItem instanceof Document && ((Document) mediaItem).getDocType() != null
                        && ((Document) mediaItem).getDocType().getItemType() == MediaItemType.INTERACTIVE) {
                    startActivity(InteractiveViewerActivity.createIntent(BaseInteractiveViewerActivity.this,
                            (Document) mediaItem, false, null, query));
                } else {
                    // Opens with file id 0 and no callback; the query is dropped on this path.
                    mediaManager.openMediaItem(BaseInteractiveViewerActivity.this, itemId, 0, DirectoryType.CHANNEL,
                            true, null, null);
                }
            }
        }.execute();
    }

    /**
     * Looks the item up off the main thread. A missing item is only logged, and no email is built.
     */
    private void emailItem(final ItemId itemId) {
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
                if (mediaItem != null && !isFinished()) {
                    Utils.generateEmail(BaseInteractiveViewerActivity.this, mediaItem);
                }
            }
        }.execute();
    }

    /**
     * Carries out the control calls of the interactive.
     */
    private class Controller implements InteractiveController {

        /**
         * Both openItem overloads open the item at once in the channel directory. The second
         * passes the given callback on as the invocation context.
         */
        @Override
        public void openItem(ItemId itemId, long fileId) {
            mediaManager.openMediaItem(BaseInteractiveViewerActivity.this, itemId, fileId, DirectoryType.CHANNEL,
                    true, null, null);
        }

        @Override
        public void openItem(ItemId itemId, long fileId, InvocationContext callback) {
            mediaManager.openMediaItem(BaseInteractiveViewerActivity.this, itemId, fileId, DirectoryType.CHANNEL,
                    true, callback, null);
        }

        /**
         * The URI string is used as the query for openItemWithQuery.
         */
        @Override
        public void openItem(ItemId itemId, String uri) {
            openItemWithQuery(itemId, uri);
        }

        @Override
        public void openBoundUser(String userId) {
            openUser(userId);
        }

        @Override
        public void openDownloader() {
            startActivity(new Intent(BaseInteractiveViewerActivity.this, DownloadManagerActivity.class));
        }

        /**
         * Tries the tree model first, then the database. It returns false for a null id, or when
         * neither a tree node nor a stored channel is found. A node with no channel element and no
         * database row still opens, because only the case where both are missing returns false.
         */
        @Override
        public boolean openFolder(ChannelId channelId) {
            if (channelId == null) {
                return false;
            }
            Channel channel = null;
            final ChannelsTreeModel treeModel = channelsManager.getChannelsTreeModel(channelId.getContextId());
            final ChannelsTreeModel.ChannelNode node = treeModel == null ? null : treeModel.findChannelNode(channelId);
            if (node != null) {
                channel = node.getChannelElement();
            }
            if (channel == null) {
                channel = databaseManager.getChannel(channelId);
            }
            if (channel == null && node == null) {
                return false;
            }
            startActivity(ChannelActivity.createIntent(BaseInteractiveViewerActivity.this, channelId));
            return true;
        }

        @Override
        public void showUserManagement() {
            startActivity(new Intent(BaseInteractiveViewerActivity.this, AccountsActivity.class));
        }

        @Override
        public void showSettings() {
            openSettings();
        }

        @Override
        public void showCollection() {
            startActivity(new Intent(BaseInteractiveViewerActivity.this, MyCollectionsActivity.class));
        }

        @Override
        public void logout() {
            logoutActiveUser();
        }

        @Override
        public void done() {
            finish();
        }

        @Override
        public void email(ItemId itemId) {
            emailItem(itemId);
        }

        /**
         * getSupportActionBar can return null, so both showControlBars and hideControlBars check
         * it before acting.
         */
        @Override
        public void showControlBars() {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }

        @Override
        public void hideControlBars() {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        @Override
        public Activity getActivity() {
            return BaseInteractiveViewerActivity.this;
        }

        /**
         * The file name becomes an item id in the current viewer context, and the item is checked
         * on the calling thread. False comes back with no context, an empty name or an unknown
         * item. The anchor is passed on as a FOLDER invocation context.
         */
        @Override
        public boolean executeGoto(String fileName, String anchor) {
            final ContextId contextId = getViewerContextId();
            if (contextId == null || TextUtils.isEmpty(fileName)) {
                return false;
            }
            final ItemId itemId = ItemId.make(fileName, contextId);
            try {
                mediaManager.getMediaItem(itemId);
            } catch (ItemNotFoundException e) {
                return false;
            }
            mediaManager.openMediaItem(BaseInteractiveViewerActivity.this, itemId, 0, DirectoryType.CHANNEL, true,
                    new InvocationContext(InvocationContext.InvocationTarget.FOLDER, anchor, null), null);
            return true;
        }

        /**
         * The first element tells whether fine location is granted. Without the permission and
         * with request true, the permission dialog starts with REQUEST_LOCATION_PERMISSION and
         * (false, null) returns at once; the result arrives later. With the permission, the newest
         * last-known fix over all enabled providers wins: fixes at times 1000 and 2000 give the
         * one at 2000. A result of (true, null) means the permission is granted but no fix is
         * known.
         */
        @Override
        public Pair<Boolean, Location> getLocation(boolean request) {
            final Activity activity = BaseInteractiveViewerActivity.this;
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (request) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                }
                return new Pair<>(false, null);
            }
            final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            if (locationManager != null) {
                for (String provider : locationManager.getProviders(true)) {
                    final Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            }
            return new Pair<>(true, best);
        }
    }
}
