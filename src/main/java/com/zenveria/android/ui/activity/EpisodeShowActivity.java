/*
 * Shows the details of one episode or document, which is identified by a content source slug, an
 * item slug and a user name read from intent extras or saved state. onCreate injects dependencies,
 * sets up the toolbar and banner, and reads those keys. onResume then calls initWithSlugData,
 * which looks up the content source and the item on a background task and either finishes the
 * activity or fills the views through initControls. Player, preload and full-update callbacks call
 * initWithSlugData again on the handler so the screen shows current download and playback state.
 * The menu and buttons read the mediaItem, contentSource and isDownloadEnabled fields that this
 * lookup sets.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zenveria.android.AddRemoveDialog;
import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.event.PostActionEvent;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.network.rest.ZenveriaApiService;
import com.zenveria.android.pieces.AbstractConsumableElement;
import com.zenveria.android.pieces.AbstractDocumentEpisode;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.SupportingItem;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.MediaController;
import com.zenveria.android.utils.IntentHelper;
import com.zenveria.android.utils.Utils;

import java.util.ConcurrentModificationException;
import java.util.TimerTask;

import javax.inject.Inject;

import net.sqlcipher.Cursor;

/**
 * Implements the click and focus listener interfaces itself, so every button and row registered
 * with this activity is handled in onClick and onFocusChange by matching the view id.
 */
public class EpisodeShowActivity extends ZenveriaActivity
        implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Menu id for opening the download manager; the private MENU_ ids below skip 17 so this id
     * stays distinct from them in onOptionsItemSelected.
     */
    protected static final int DOWNLOAD_MANAGER_ID  = 17;
    private static final int   MENU_DOWNLOAD                = 11;
    private static final int   MENU_ADDREMOVE               = 12;
    private static final int   MENU_TURN_AUTODOWNLOAD_ON    = 13;
    private static final int   MENU_TURN_AUTODOWNLOAD_OFF   = 14;
    private static final int   MENU_ERASE_DOWNLOADED        = 15;
    private static final int   MENU_RECENT_EPISODES         = 16;
    private static final int   MENU_STOP_DOWNLOAD           = 18;

    /**
     * Dialog id shared by showDialogSafe, onCreateDialog, onPrepareDialog and dismissDialog; all
     * of them must use this value for the same AddRemoveDialog instance.
     */
    private static final int   DIALOG_ADDREMOVE_ID          = 20;


    ////////////////////// UI private variables ////////////////////////////
    private ContentSource               contentSource;

    /**
     * Set only in initControls, and only when the loaded element is an episode or a document; a
     * null or other result leaves the previous value in place.
     */
    private AbstractDocumentEpisode     mediaItem;

    /**
     * The view fields below are looked up lazily in initControls on its first run and reused on
     * every later refresh.
     */
    private TextView                    ce_smallHeader;
    private TextView                    ce_mediumHeader;
    private ImageView                   ce_imageView;
    private TextView                    ce_premiumModel;
    private TextView                    ce_publishedField;
    private ImageButton                 ce_downloadButton;
    private ImageButton                 ce_shareButton;
    private ImageButton                 ce_playButton;
    private ImageButton                 ce_pauseButton;
    private TextView                    ce_episodeDescription;
    private LinearLayout                ce_supportingItems;
    private LinearLayout                ce_supportingItemsButton;
    private ImageView                   ce_supportingItemsToggleImage;
    private TextView                    ce_bookmark;

    ////////////////////// Application variables ///////////////////////
    private String                      source;
    /**
     * slug, source and activeUserName together form the ItemId used for every database and media
     * manager lookup; initData overwrites the default user name, and a missing key sets it to
     * null.
     */
    private String                      slug;
    private String                      activeUserName = "app_context_system";

    private String                      activeUserDisplayName;
    /**
     * Pixel size of the default display, used for banner orientation, the thumbnail size and the
     * add/remove dialog.
     */
    private int                         screenWidth;
    private int                         screenHeight;

    /**
     * Starts true and is recomputed by setIsDownloadEnabled after each URL check; it gates the
     * download button and the download menu items.
     */
    private boolean                     isDownloadEnabled = true;
    /**
     * Filled by loadEpisodeAndInitWithSlugData from the database or the network;
     * onDoFullUpdateSaved copies its slug into the slug field.
     */
    private AbstractConsumableElement   se;

    /**
     * Injected fields are null until the inject call in onCreate runs.
     */
    @Inject BaseMediaManager            mediaManager;
    @Inject transient   DrawableManager     drawableManager;
    @Inject transient BaseContentSourceManager    contentSourceManager;
    @Inject transient IDatabaseManager            databaseManager;

    /**
     * This flag is read only from getIntent() in getMediaItemBySlug; it is not written to or
     * restored from saved state.
     */
    private static final String IS_DOCUMENT = "IS_DOCUMENT";

    /**
     * The extra keys written here are the same keys initData and onSaveInstanceState use, so a
     * renamed key must change in all three places.
     */
    public static Intent createIntent(Context context, String contentSlug, String episodeSlug, String activeUserName, String activeUserDisplayName, boolean isDocument) {
        return new Intent(context, EpisodeShowActivity.class)
                .putExtra("contentsource", contentSlug)
                .putExtra("slug", episodeSlug)
                .putExtra("activeusername", activeUserName)
                .putExtra("activeuserdisplayname", activeUserDisplayName)
                .putExtra(IS_DOCUMENT, isDocument);
    }

    /**
     * The order of steps matters: injection must precede drawableManager use, setContentView must
     * precede findViewById, and initData must run before the banner call object is built because
     * that object needs source and activeUserName.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // make this first call since we need a proper beginning state at the beginning of most onCreate method calls
        super.onCreate(savedInstanceState);

        Zenveria.getComponent().inject(this);

        setContentView(R.layout.esa);

        Toolbar toolbar = (Toolbar) findViewById(R.id.episode_show_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupMediaController();

        initData(savedInstanceState);

        initDisplayWidthAndHeight();

        int imageSize = screenWidth;
        // horizontal is true when width is less than height, for example 1080 by 1920 gives true.
        boolean horizontal = screenWidth < screenHeight;
        callObject = createBannerCallObject(source, imageSize, horizontal, activeUserName);


        // The banner view starts hidden; the call object is flagged with setVisibleAfter(true) and
        // is then passed to drawableManager.setBanner together with that view.
        View bannerview = findViewById(R.id.banner);
        bannerview.setVisibility(View.GONE);

        ImageView imageView = (ImageView) bannerview.findViewById(R.id.banner_image);
        TextView text1 = (TextView) bannerview.findViewById(R.id.banner_text1);
        text1.setText(getString(R.string.information));

        callObject.setVisibleAfter(true);

        setBannerLoadingTask(drawableManager.setBanner(bannerview, imageView, callObject));
    }

    /**
     * Only the four string fields are refreshed here; onResume, which runs after a new intent is
     * delivered, reloads the screen through initWithSlugData.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent.getExtras());
    }

    /**
     * Saved state is preferred over the intent extras; when both are null the fields keep their
     * current values.
     */
    private void initData(Bundle savedInstanceState) {
        Bundle b = savedInstanceState;
        if (b == null) {
            b = getIntent().getExtras();
        }

        if (b != null) {
            activeUserName = b.getString("activeusername");
            activeUserDisplayName = b.getString("activeuserdisplayname");
            slug = b.getString("slug");
            source = b.getString("contentsource");
        }
    }

    /**
     * Returns null when the source slug is not known to the manager; otherwise the content source
     * resolves the user by name.
     */
    @Override
    protected User getActiveUser() {
        ContentSource contentSource = contentSourceManager.getContentSource(source);
        if (contentSource == null) {
            return null;
        }
        return contentSource.getUserByName(activeUserName);
    }

    /**
     * Fills screenWidth and screenHeight in pixels from the default display metrics.
     */
    private void initDisplayWidthAndHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    /**
     * Each call starts a new AsyncTask. doInBackground assigns the contentSource field off the UI
     * thread, and onPostExecute on the UI thread either finishes the activity or calls
     * initControls. It is called from onResume and from the player, preload and update callbacks.
     */
    protected void initWithSlugData() {
        // result of the background lookup: the loaded item and whether the content source/user is valid
        class InitSlugResult {
            final AbstractConsumableElement element;
            final boolean isCsValid;

            InitSlugResult(AbstractConsumableElement element, boolean isCsValid) {
                this.element = element;
                this.isCsValid = isCsValid;
            }
        }

        AsyncTask<Void, Void, InitSlugResult> task = new AsyncTask<Void, Void, InitSlugResult>() {

            @Override
            protected InitSlugResult doInBackground(Void... params) {
                contentSource = contentSourceManager.getContentSource(source);
                boolean isCsValid;
                // With a known source, the user is valid when it is the default user or belongs to
                // that source. With an unknown source, only a share link user is accepted; for
                // example, an unknown source with a regular user name finishes the activity.
                if (contentSource != null) {
                    isCsValid = ContentSource.isDefaultUser(activeUserName) ||
                            contentSource.getUserByName(activeUserName) != null;
                } else {
                    isCsValid = ZenveriaApiService.Companion.isShareLinkUser(activeUserName);
                }

                // The item is loaded even when the check fails; the result is then discarded
                // because onPostExecute finishes the activity.
                AbstractConsumableElement spe = getMediaItemBySlug();
                return new InitSlugResult(spe, isCsValid);
            }

            @Override
            protected void onPostExecute(InitSlugResult result) {
                if (!result.isCsValid) {
                    // content source or user is not valid
                    finish();
                } else {
                    initControls(result.element);
                }
            }
        };

        task.execute();
    }

    /**
     * Runs on the background thread. Share link users are served by mediaManager, and an
     * ItemNotFoundException is logged and turned into null. Other users are read from the database
     * as a document or an episode, depending on the IS_DOCUMENT extra, which defaults to false.
     */
    private AbstractConsumableElement getMediaItemBySlug() {
        AbstractConsumableElement spe;
        if (ZenveriaApiService.Companion.isShareLinkUser(activeUserName)) {
            try {
                spe = mediaManager.getMediaItem(ItemId.make(slug, source, activeUserName));
            } catch (ItemNotFoundException e) {
                Log.e("Share", "Error retrieving share audio", e);
                spe = null;
            }
        } else {
            boolean isDocument = getIntent().getBooleanExtra(IS_DOCUMENT, false);

            ItemId id = ItemId.make(slug, source, activeUserName);
            spe = isDocument ? databaseManager.getDocument(id) : databaseManager.getEpisode(id);
        }
        return spe;
    }

    /**
     * Runs on the UI thread from onPostExecute. It binds the loaded element into the views and
     * starts two more background tasks: one for the URL and download state and one for the
     * supporting items.
     */
    private void initControls(AbstractConsumableElement spe) {

        if (spe != null && (spe.isEpisode() || spe.isDocument())) {
            mediaItem = (AbstractDocumentEpisode) spe;
        }

        if (ce_smallHeader == null) {
            ce_smallHeader = (TextView) findViewById(R.id.smallheader);
        }

        if (ce_mediumHeader == null) {
            ce_mediumHeader = (TextView) findViewById(R.id.mediumheader);
        }

        if (mediaItem != null && mediaItem.getTitle() != null) {
            ce_mediumHeader.setText(mediaItem.getTitle());
        }

        // The small header is hidden on every refresh, whatever item is loaded.
        ce_smallHeader.setVisibility(View.GONE);


        if (ce_imageView == null) {
            ce_imageView = (ImageView)findViewById(R.id.image);
        }

        if (ce_imageView != null) {
            // The thumbnail is capped at 46 percent of the smaller screen side; for example, 1080
            // by 1920 gives 496.8, which the cast truncates to 496 pixels.
            int minWH = Math.min(screenWidth, screenHeight);
            int imageSize = (int)(minWH*0.46);
            ce_imageView.setMaxWidth(  imageSize);
            ce_imageView.setMaxHeight( imageSize);

            boolean gotImage = false;
            // The image is fetched for any non-null element, even one that was not assigned to
            // mediaItem; when the fetch reports false, the default large thumbnail is used.
            if (spe != null) {
                gotImage = drawableManager
                    .fetchDrawableOnThread(spe.getImageUrl(), imageSize, ce_imageView, true);
            }

            if( !gotImage) {
                ce_imageView.setImageResource( R.drawable.defaultthumb_large);
            }
        }


        if (ce_premiumModel == null) {
            ce_premiumModel = (TextView) findViewById(R.id.ppv);
        }

        // No item means model 0, which hides the label. Values 1 to 4 show fixed texts, and any
        // other value leaves the label's visibility and text unchanged.
        int premiumModel = 0;
        if (mediaItem != null) {
            premiumModel = mediaItem.getPremiumModel();
        }

        switch (premiumModel) {
            case 0:
                ce_premiumModel.setVisibility( View.GONE);
                break;

            case 1:
                ce_premiumModel.setVisibility( View.VISIBLE);
                ce_premiumModel.setText( "Premium Ready");
                break;

            case 2:
                ce_premiumModel.setVisibility( View.VISIBLE);
                ce_premiumModel.setText( "Premium Preview");
                break;

            case 3:
                ce_premiumModel.setVisibility( View.VISIBLE);
                ce_premiumModel.setText( "Purchase Required");
                break;

            case 4:
                ce_premiumModel.setVisibility( View.VISIBLE);
                ce_premiumModel.setText( "Binding Required");
                break;
        }



        if (ce_publishedField == null) {
            ce_publishedField = (TextView)findViewById(R.id.published);
        }

        // A published value of 0 counts as no date, and an empty formatted string also hides the
        // field.
        if (mediaItem != null && mediaItem.getPublished() != 0l) {
            String dateString = new Utils().getFormattedDate(mediaItem.getPublished());
            if (!TextUtils.isEmpty(dateString)) {
                ce_publishedField.setVisibility(View.VISIBLE);
                ce_publishedField.setText(dateString);
            } else {
                ce_publishedField.setVisibility(View.GONE);
            }
        } else {
            ce_publishedField.setVisibility( View.GONE);
        }



        if (ce_downloadButton == null) {
            ce_downloadButton = (ImageButton) findViewById(R.id.downloadbutton);
        }

        if (ce_playButton == null) {
            ce_playButton = (ImageButton) findViewById(R.id.playbutton);
        }

        if (ce_pauseButton == null) {
            ce_pauseButton = (ImageButton) findViewById(R.id.pausebutton);
        }

        if (ce_shareButton == null) {
            ce_shareButton = (ImageButton) findViewById(R.id.sharebutton);
        }



        // Needs the four button fields assigned just above, because it sets their visibility and
        // listeners.
        initPlayOptionsButtons();


        if (ce_episodeDescription == null) {
            ce_episodeDescription = (TextView)findViewById(R.id.episodedescription);
        }
        if (mediaItem != null) {
            ce_episodeDescription.setText(mediaItem.getDescription());
        } else {
            ce_episodeDescription.setText("No episode description.");
        }

        if (ce_supportingItems == null) {
            ce_supportingItems = (LinearLayout) findViewById(R.id.supportingitems_list);
        }
        if (ce_supportingItemsToggleImage == null) {
            ce_supportingItemsToggleImage = (ImageView) findViewById(R.id.supportingitemstoggleimage);
        }

        if (ce_supportingItemsButton == null) {
            ce_supportingItemsButton = (LinearLayout) findViewById(R.id.supportingitems_button);
        }
        ce_supportingItemsButton.setFocusable(true);
        ce_supportingItemsButton.setOnFocusChangeListener(this);
        ce_supportingItemsButton.setOnClickListener( this);


        // The supporting items query runs in the background, and only a non-empty cursor is passed
        // on. onPostExecute then builds the rows and shows both the list and its toggle button, or
        // hides both when there is nothing to show.
        new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected Cursor doInBackground(Void... params) {
                Cursor result = null;
                if (mediaItem != null) {
                    Cursor cursor = databaseManager.getSupportingItems(mediaItem.slug);
                    if (cursor.getCount() > 0) {
                        result = cursor;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                if (cursor != null) {
                    buildSupportingItemsList(ce_supportingItems, cursor);
                    ce_supportingItems.setVisibility(View.VISIBLE);
                    ce_supportingItemsButton.setVisibility(View.VISIBLE);
                } else {
                    ce_supportingItems.setVisibility(View.GONE);
                    ce_supportingItemsButton.setVisibility(View.GONE);
                }
            }
        }.execute();


        // The collapse is posted to the handler rather than applied directly, so it runs after
        // initControls returns.
        hideSupportingItems();

        boolean isTimedDoc = false;

        if (ce_bookmark == null) {
            ce_bookmark = (TextView)findViewById(R.id.bookmark);
        }

        // The bookmark is shown only for audio or video entries; its value is cast to int and
        // formatted by MediaController.stringForTime.
        MediaEntry me = getEpisodeMediaEntry();
        if (me != null) {
            MediaItemType mit = me.getDocType().getItemType();
            isTimedDoc = mit == MediaItemType.AUDIO || mit == MediaItemType.VIDEO;
        }

        if (isTimedDoc) {
            int bkmrk = (int) me.getBookmark();
            ce_bookmark.setText(MediaController.stringForTime(bkmrk));
            ce_bookmark.setVisibility(View.VISIBLE);
            findViewById(R.id.bookmark_label).setVisibility(View.VISIBLE);
        } else {
            ce_bookmark.setVisibility(View.GONE);
            findViewById(R.id.bookmark_label).setVisibility(View.GONE);
        }

        // The scroll reset is posted to the scroll view, so it runs on a later pass of the UI
        // queue, after this method's view changes.
        final ScrollView sv = (ScrollView)findViewById( R.id.scrollview);
        sv.post(new Runnable() {

            public void run()
            {
                sv.scrollTo(0, 0);
            }
        });

        // Syncs play and pause with the player right away, before the URL check task has finished.
        updatePlayButtonState();
    }

    /**
     * For episodes, a background task checks whether getBestUrl(false) is empty. Its result shows
     * or hides play, recomputes isDownloadEnabled, and shows download only when downloads are
     * enabled, the item is downloadable and the manager allows a start or restart. Non-episodes
     * hide all three buttons.
     */
    private void initPlayOptionsButtons() {
        if (mediaItem != null && mediaItem.isEpisode()) {
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return TextUtils.isEmpty(mediaItem.getBestUrl(false));
                }

                @Override
                protected void onPostExecute(Boolean isUrlEmpty) {
                    // Skips view updates when the activity is already finishing by the time the
                    // task completes.
                    if (!isFinishing()) {
                        ce_playButton.setVisibility(isUrlEmpty ? View.GONE : View.VISIBLE);
                        setIsDownloadEnabled((Episode)mediaItem, isUrlEmpty);

                        boolean isDownloadable = mediaItem.isDownloadable();
                        if (isDownloadEnabled
                                && isDownloadable
                                && (mediaManager.canStartDownload(mediaItem)
                                || mediaManager.canRestartDownload(mediaItem))) {
                            ce_downloadButton.setVisibility(View.VISIBLE);
                        } else {
                            ce_downloadButton.setVisibility(View.GONE);
                        }
                        ce_shareButton.setVisibility(isDownloadable ? View.VISIBLE : View.GONE);
                    }
                }
            };
            task.execute();

            // Listeners are attached at once, before the task finishes, so a click can arrive
            // while visibility still reflects the previous refresh.
            ce_shareButton.setOnClickListener(this);
            ce_downloadButton.setOnClickListener(this);
            ce_playButton.setOnClickListener(this);
            ce_pauseButton.setOnClickListener(this);

        } else {
            ce_playButton.setVisibility(View.GONE);
            ce_downloadButton.setVisibility(View.GONE);
            ce_shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the slug of the loaded episode only when the player manager is initialized and
     * currently playing; otherwise it passes null, which shows the play button.
     */
    protected void updatePlayButtonState() {
        String playerSlug = null;
        if (Zenveria.isPlayerManagerInitialized()) {
            PlayerManagerService pm = Zenveria.getPlayerManager();
            if (pm != null && pm.isPlayerPlaying()) {
                Episode episode = pm.getLoadedEpisode();
                if (episode != null) {
                    playerSlug = episode.slug;
                }
            }
        }

        updatePlayButtonState(playerSlug);
    }

    /**
     * Shows pause only when the player's slug equals this item's slug, for example player "abc"
     * and item "abc". Non-episodes hide both buttons.
     */
    protected void updatePlayButtonState(String playerItemSlug) {
        if (mediaItem != null && mediaItem.isEpisode()) {
            boolean isPlaying = playerItemSlug != null ? playerItemSlug.equals(mediaItem.slug) : false;
            if (isPlaying) {
                ce_playButton.setVisibility(View.GONE);
                ce_pauseButton.setVisibility(View.VISIBLE);
            } else {
                ce_pauseButton.setVisibility(View.GONE);
                ce_playButton.setVisibility(View.VISIBLE);
            }
        } else {
            ce_pauseButton.setVisibility(View.GONE);
            ce_playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when no item is loaded; otherwise mediaManager resolves the entry for the item.
     */
    private MediaEntry getEpisodeMediaEntry() {
        MediaEntry me = null;
        if (mediaItem != null) {
            me = mediaManager.getEpisodeMediaEntry(mediaItem);
        }
        return me;
    }

    /**
     * Writes the same keys initData reads. slug and source are written only when non-null, while
     * both user keys are always written, even as null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (slug != null) {
            outState.putString("slug", slug);
        }
        outState.putString("activeusername", activeUserName);
        outState.putString("activeuserdisplayname", activeUserDisplayName);
        if (source != null) {
            outState.putString("contentsource", source);
        }

        // Dialogs are dismissed here and in onPause.
        dismissDialogs();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks this screen, keyed by "esa" plus the slug, as visible to the drawable manager;
        // onPause clears the mark with null.
        drawableManager.setCurrentlyVisible("esa"+slug);

        // Reloads on every resume, including the first one after onCreate, which is where the
        // first data load happens.
        initWithSlugData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        drawableManager.setCurrentlyVisible(null);

        dismissDialogs();
    }

    /**
     * The download items are mutually exclusive: start, then restart, then stop, and only when a
     * source is loaded and downloads are enabled. Erase appears for a downloaded entry. Add/remove
     * needs an online episode whose source supports subscriptions; a non-default user gets remove,
     * and the default user gets add only when the source has users.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean returnBool = super.onPrepareOptionsMenu(menu);

        if (contentSource != null && isDownloadEnabled) {
            if (mediaItem != null && mediaItem.isDownloadable()) {
                if (mediaManager.canStartDownload(mediaItem)) {
                    menu.add(0, MENU_DOWNLOAD, 0, R.string.esa_download)
                        .setIcon(R.drawable.ic_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                } else if (mediaManager.canRestartDownload(mediaItem)) {
                    menu.add(0, MENU_DOWNLOAD, 0, R.string.esa_restart_download)
                        .setIcon(R.drawable.ic_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                } else if (mediaManager.canStopDownload(mediaItem)) {
                    menu.add(0, MENU_STOP_DOWNLOAD, 0, R.string.esa_stop_download)
                        .setIcon(R.drawable.ic_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        }


        boolean haveDownloadedEntry = false;
        MediaEntry me = getEpisodeMediaEntry();
        if (me != null) {
            haveDownloadedEntry = me.isDownloaded();
        }

        if (haveDownloadedEntry) {
            menu.add(0, MENU_ERASE_DOWNLOADED, 35, R.string.esa_erase_downloaded)
                .setIcon(R.drawable.ic_delete);
        }

        if (contentSource != null
                && mediaItem != null
                && !app.isOffline()
                && contentSource.isSupportsSubscriptions()) {
            if (mediaItem.isEpisode()) {
                if (!ContentSource.isDefaultUser(activeUserName)) {
                    menu.add(0, MENU_ADDREMOVE, 40, R.string.esa_remove)
                        .setIcon(R.drawable.ic_delete)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                } else if (contentSource.getUserCount() > 0) {
                    menu.add(0, MENU_ADDREMOVE, 40, R.string.esa_add)
                            .setIcon(R.drawable.ic_add)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        }

        // The download manager item is added on every call, whatever state the item is in.
        menu.add(0, DOWNLOAD_MANAGER_ID, 30, R.string.menu_downloadmanager)
                .setIcon(R.drawable.ic_downloader).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return returnBool;
    }

    /**
     * Every case except the download manager falls through to super after its break, so the base
     * class also sees those selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;

        case DOWNLOAD_MANAGER_ID:
            Intent i = new Intent(this, DownloadManagerActivity.class);
            startActivity(i);

            // return true so that the original onOptionsItemSelected doesn't get called
            return true;

        case MENU_DOWNLOAD:
            if (mediaItem != null) {
                // After a download starts, the callback reloads the item and sends message 7 to
                // the handler, as the other download actions do.
                startDownloadIfPossible(mediaItem, true, new Runnable() {
                    @Override
                    public void run() {
                        initWithSlugData();
                        handler.sendEmptyMessage(7);
                    }
                });
            }
            break;

        case MENU_TURN_AUTODOWNLOAD_ON:
            handler.sendEmptyMessage(7);
            break;

        case MENU_TURN_AUTODOWNLOAD_OFF:
            handler.sendEmptyMessage(7);
            break;

        case MENU_ERASE_DOWNLOADED:

            // The entry is erased, an ERASED event is posted, and the reload is queued on the
            // handler; message 7 is sent even when there is no entry.
            MediaEntry me = getEpisodeMediaEntry();
            if (me != null) {
                me.removeFromDownloaderAndErase();
                app.postEvent(new PostActionEvent(PostActionEvent.Action.ERASED, new Pair<>("response", "user")));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initWithSlugData();
                    }
                });
            }
            handler.sendEmptyMessage(7);
            break;

        case MENU_ADDREMOVE:
            showDialogSafe(DIALOG_ADDREMOVE_ID);
            break;

        case MENU_STOP_DOWNLOAD:
            if (mediaItem != null) {
                // When getDownloadService(4500) returns null, the cancel is skipped but message 7
                // is still sent.
                DownloadService download = Zenveria.getDownloadService(4500);
                if (download != null) {
                    download.cancelCurrent();
                }
                handler.sendEmptyMessage(7);
            }
            break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads only when the stopped preload is for the slug shown on this screen; the reload is
     * posted to the handler.
     */
    @Override
    protected void onPreloadStopped(String contentSlug, String slug, String userName) {
        super.onPreloadStopped(contentSlug, slug, userName);
        if (this.slug != null && this.slug.equals(slug)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initWithSlugData();
                }
            });
        }
    }

    /**
     * Same matching as onPreloadStopped: only a preload for this slug triggers the posted reload.
     */
    @Override
    protected void onPreloadStarted(String contentSlug, String slug, String userName) {
        super.onPreloadStarted(contentSlug, slug, userName);
        if (this.slug != null && this.slug.equals(slug)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initWithSlugData();
                }
            });
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ADDREMOVE_ID:
                // The dialog is built once with the screen size; onPrepareDialog fills in the
                // current data each time it is shown.
                dialog = new AddRemoveDialog(this, screenWidth, screenHeight);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /** Makes sure the dialog references up to date data, since the dialog may be reused
     * and could otherwise still reference an old episode. */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_ADDREMOVE_ID:
                AddRemoveDialog dlg = (AddRemoveDialog)dialog;
                // The cast relies on add/remove being offered only for episodes in
                // onPrepareOptionsMenu.
                dlg.setEpisode(contentSource, (Episode)mediaItem, activeUserName);
                break;
        }
    }

    /**
     * Swaps the on and off backgrounds for the two button ids as focus moves; focus changes on any
     * other view are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        int id = v.getId();

        switch (id)
        {
        case R.id.aboutthisepisodebutton:
        case R.id.supportingitems_button:
            if( hasFocus)
                v.setBackgroundResource( R.drawable.aboutthis_on);
            else
                v.setBackgroundResource( R.drawable.aboutthis_off);
            break;
        }
    }

    /**
     * Runs the player query on the UI timer's thread, then posts play back to the handler. Play is
     * requested unless the manager is initialized, playing, and has this item loaded.
     */
    private void onPlayButtonClick() {
        if(mediaItem.isEpisode()) {
            Zenveria.getUiTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    final PlayerManagerService playerManager = Zenveria.getPlayerManager();
                    if (!Zenveria.isPlayerManagerInitialized() || !playerManager.isPlayerPlaying() || !mediaItem.equals(playerManager.getLoadedEpisode())) {
                        playerManager.setReferrer(getIntentReferrer());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                play((Episode)mediaItem);
                            }
                        });
                    }
                }
            }, 0);
        }
    }

    /**
     * Pauses only when this exact item is the one playing; the check runs on the timer thread and
     * the pause call is posted to the handler.
     */
    private void onPauseButtonClick() {
        Zenveria.getUiTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                PlayerManagerService playerManager = Zenveria.getPlayerManager();
                if (Zenveria.isPlayerManagerInitialized() && playerManager.isPlayerPlaying() && mediaItem.equals(playerManager.getLoadedEpisode())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            playerManager.pause();
                        }
                    });
                }
            }
        }, 0);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the switch then handles this screen's own ids.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.playbutton:
                onPlayButtonClick();
                break;

            case R.id.pausebutton:
                onPauseButtonClick();
                break;

            case R.id.sharebutton:
                Utils.generateEmail(this, mediaItem);
                break;

            case R.id.downloadbutton:
                // When neither a start nor a restart is allowed, the button opens the download
                // manager instead.
                boolean canStartDownload = mediaManager.canStartDownload(mediaItem);
                boolean canRestartDownload = mediaManager.canRestartDownload(mediaItem);
                if (canStartDownload || canRestartDownload) {
                    startDownloadIfPossible(mediaItem, true, new Runnable() {
                        @Override
                        public void run() {
                            initWithSlugData();
                            handler.sendEmptyMessage(7);
                        }
                    });
                } else {
                    Intent i = new Intent(this, DownloadManagerActivity.class);
                    startActivity(i);
                }
                break;

            case R.id.supportingitems_button:
                if (ce_supportingItems.isShown())
                {
                    hideSupportingItems();
                }
                else
                {
                    showSupportingItems();
                }
                break;

            // The unsubscribe runs on the network timer through a default content source; a
            // failure posts a toast, and the removal broadcast is sent either way. The dialog is
            // dismissed right away, without waiting for the result.
            case R.id.removeepisode: {
                Zenveria.getNetworkTimer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        ContentSource cs = ContentSource.createDefaultContentSource();
                        if (!cs.unsubscribeUserFromEpisode((Episode) mediaItem)) {
                            postCantUnsubscribeMsg();
                        }

                        sendBroadcast(Zenveria.INTENT_SHOWEP_REMOVED);
                    }

                }, 0);
                dismissDialog(DIALOG_ADDREMOVE_ID);
            }
            break;
        }
    }

    /**
     * Posts the toast to the handler because this method is called from the network timer thread.
     */
    private void postCantUnsubscribeMsg() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EpisodeShowActivity.this, R.string.couldnt_remove_episode_verify_internet, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The list and its arrow image change together in one posted runnable, so the down arrow
     * always goes with the open list.
     */
    private void showSupportingItems()
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ce_supportingItems.setVisibility(View.VISIBLE);
                ce_supportingItemsToggleImage.setImageResource(R.drawable.arrowcircledown);
            }
        });
    }

    /**
     * Collapses the list and sets the right arrow; onClick uses isShown to choose between this
     * method and showSupportingItems.
     */
    private void hideSupportingItems()
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ce_supportingItems.setVisibility(View.GONE);
                ce_supportingItemsToggleImage.setImageResource(R.drawable.arrowcircleright);
            }
        });
    }

    @Override
    protected int getOnUserChangedResultAction(String slug) {
        return 2;
    }

    /**
     * When loadEpisodeAndInitWithSlugData has produced an element, its slug replaces the current
     * one before the posted reload.
     */
    @Override
    protected void onDoFullUpdateSaved() {
        super.onDoFullUpdateSaved();

        if (se != null) {
            slug = se.slug;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                initWithSlugData();
            }
        });
    }

    /**
     * Reloads after playback starts so the play and pause buttons and the bookmark match the
     * player.
     */
    @Override
    public void onPlayerStarted(final String contentSlug, String slug) {
        super.onPlayerStarted(contentSlug, slug);
        handler.post(new Runnable() {
            @Override
            public void run() {
                initWithSlugData();
            }
        });
    }

    /**
     * Reloads after playback stops for the same reason as onPlayerStarted.
     */
    @Override
    public void onPlayerStopped(String contentSlug) {
        super.onPlayerStopped(contentSlug);
        handler.post(new Runnable() {
            @Override
            public void run() {
                initWithSlugData();
            }
        });
    }

    /**
     * When the player's loaded episode differs from this screen in slug, source or user, the
     * screen switches to it. For example, showing "a" from "s1" while "b" is loaded sets the
     * fields to "b" and reloads.
     */
    @Override
    protected void onShowInfoForEpisode() {
        if (Zenveria.isPlayerManagerInitialized()) {
            Episode loadedEpisode = Zenveria.getPlayerManager().getLoadedEpisode();
            if (!TextUtils.equals(loadedEpisode.slug, this.slug)
                    || !TextUtils.equals(source, loadedEpisode.contentSourceSlug)
                    || !TextUtils.equals(activeUserName, loadedEpisode.getUser())) {
                this.slug = loadedEpisode.slug;
                source = loadedEpisode.contentSourceSlug;
                activeUserName = loadedEpisode.getUser();

                loadEpisodeAndInitWithSlugData();
            }
        }
    }

    /**
     * On the UI timer's thread it tries the database first and falls back to the network, so se
     * may stay null. The reload it posts uses the slug, source and user fields, not se.
     */
    private void loadEpisodeAndInitWithSlugData() {
        Zenveria.getUiTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (slug != null) {
                    se = databaseManager.getEpisode(ItemId.make(slug, source, activeUserName));
                    if (se == null) {
                        se = networkManager.getDocumentEpisodeInformation(slug, source, activeUserName);
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initWithSlugData();
                    }
                });
            }
        }, 0);
    }

    /**
     * Clears the list, then inflates one row per cursor row. Each row shows the current item's
     * image at 55 pixels and the supporting item's title, and opens a new screen for that item's
     * slug with the same source and user.
     */
    private void buildSupportingItemsList(LinearLayout l, Cursor cursor) {
        LayoutInflater inflater = getLayoutInflater();
        l.removeAllViews();
        try {
            while (cursor.moveToNext()) {
                final SupportingItem o = SupportingItem.parseFromDbCursor(cursor);
                LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.supportingitem_row, null);

                ImageView image = (ImageView)ll.findViewById(R.id.image);
                if (image != null) {
                    boolean gotImage = drawableManager.fetchDrawableOnThread(mediaItem.getImageUrl(), 55, image, true);
                    if (!gotImage) {
                        image.setImageDrawable(DrawableManager.getDefautThumb());
                    }
                }
                TextView title = (TextView)ll.findViewById(R.id.bigtext);
                title.setText(o.title);

                // The parsed item is stored as the row's tag and is also captured by the click
                // listener.
                ll.setTag(o);
                ll.setOnFocusChangeListener(this);
                ll.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Logger.getLogger().d("ESA.onClick: supportingitem_row");

                        Intent intent = IntentHelper.createIntent(EpisodeShowActivity.this, EpisodeShowActivity.class, source, o.slug, activeUserName, activeUserDisplayName);
                        startActivity(intent);
                    }
                });
                l.addView(ll);
            }
        } catch (ConcurrentModificationException cme) {
            // ignore
        } catch (IndexOutOfBoundsException cme) {
            // ignore
        }

        cursor.close();
    }

    /**
     * Downloads are disabled when there is no episode or no URL, or when the media entry has
     * already SUCCEEDED. For example, an episode with a URL and no entry stays enabled.
     */
    private void setIsDownloadEnabled(Episode episode, boolean isUrlEmpty) {
        isDownloadEnabled = true;
        if (episode != null && !isUrlEmpty) {
            MediaEntry me = getEpisodeMediaEntry();
            if (me != null && me.isStatusEqual(MediaEntry.DownloadStatus.SUCCEEDED)) {
                isDownloadEnabled = false;
            }
        } else {
            isDownloadEnabled = false;
        }
    }

    /**
     * dismissDialog throws IllegalArgumentException for a dialog that was never shown, and that
     * exception is ignored here.
     */
    @Override
    protected void dismissDialogs() {
        try {
            dismissDialog(DIALOG_ADDREMOVE_ID);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Acts only when the play button is visible, which requires a loaded episode with a URL that
     * is not the one currently playing.
     */
    @Override
    public void playSelected() {
        if (ce_playButton != null && ce_playButton.getVisibility() == View.VISIBLE) {
            onPlayButtonClick();
        }
    }
}
