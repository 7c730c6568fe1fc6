/*
 * Shows one image media item full-screen under a watermark, lets the user swipe to nearby items of
 * a channel list, annotate the image, share the annotation and mirror it on a presentation
 * display. onCreate reads the item id, list and flags from the intent or saved state, resolves the
 * MediaItem and starts a background lookup of the owning user. Once the activity is started and
 * the user is known, setupWatermark runs ImageLoadingThread, whose Bitmap goes through setBitmap
 * into a BitmapViewerFragment and any open presentation. If the file is not downloaded yet, a
 * placeholder and a wait dialog are shown and a download starts; a matching DownloadingEvent then
 * loads the image again. The fields active, user, bitmap and watermarkSetUp let the user lookup
 * and onStart finish in either order.
 */
package com.zenveria.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.downloader.WaitDownloadingFragment;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.exception.MediaNotAvailableException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.network.rest.ZenveriaApiService;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.InvocationContext;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.pieces.user.UserName;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.ui.DoubleTapException;
import com.zenveria.android.ui.DoubleTapHandler;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.dialog.AnnotationDialog;
import com.zenveria.android.ui.fragment.AnnotationsFragment;
import com.zenveria.android.ui.fragment.BitmapViewerFragment;
import com.zenveria.android.ui.fragment.presentation.ViewerPresentationFragment;
import com.zenveria.android.ui.watermark.WatermarkController;
import com.zenveria.android.utils.Utils;
import com.zenveria.android.utils.WeakAsyncTask;
import com.zenveria.android.utils.send.BitmapSender;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends PresentationZenveriaActivity implements PhotoViewAttacher.OnSwipeListener, PhotoViewAttacher.OnMatrixChangedListener,
        ItemsHolder, PhotoViewAttacher.OnViewTapListener, AnnotationDialog.Annotatible, WaitDownloadingFragment.Listener {

    private static final Logger L = Logger.getLogger(ImageViewActivity.class);

    /**
     * These ids serve as both group id and item id in onCreateOptionsMenu.
     */
    private static final int MENU_ANNOTATIONS = 13;
    private static final int MENU_SHARE = 14;

    /**
     * The same keys are used for intent extras and for the saved-state Bundle.
     */
    protected static final String EXTRA_ITEM_ID = "itemId";
    protected static final String CHANNEL_ITEMS = "allIds";
    protected static final String EXTRA_SWIPABLE = "swipable";
    protected static final String EXTRA_INVOCATION_CONTEXT = "invocationContext";
    /**
     * Shared by every instance, so image loads run one at a time in submission order, across
     * activities too.
     */
    private static final Executor imageLoader = Executors.newSingleThreadExecutor();
    /**
     * Read once in the constructor and may be null, which onCreateOptionsMenu checks.
     */
    private final DeviceSettings deviceSettings;
    @Inject
    transient DrawableManager drawableManager;
    @Inject
    transient BaseMediaManager mediaManager;
    /**
     * ImageLoadingThread decodes bitmaps through this field; drawableManager only gets
     * setCurrentlyVisible.
     */
    @Inject
    transient DrawableManager imageManager;
    /**
     * Entries may be null; showNearbyImage skips them.
     */
    protected List<ItemId> channelItems;
    protected ItemId itemId;
    private boolean swipable;
    /**
     * Position of itemId in channelItems, or -1 when it is absent or no list was passed, which
     * turns swiping into a no-op.
     */
    private int currentItem;
    private WatermarkController watermarkController;
    /**
     * True between onStart and onStop; the user lookup uses it to tell whether onStart already
     * ran.
     */
    private boolean active;
    private ImageLoadingThread imageLoadingThread;
    private Bitmap bitmap;
    private BitmapSender bitmapSender;
    private MediaItem mediaItem;
    private User user;
    private InvocationContext invocationContext;
    private boolean isAnnotationShown;
    /**
     * Picks the fragment animation: 1 after a left swipe, -1 after a right swipe, 0 for a fade.
     */
    private int showIndex;
    private boolean watermarkSetUp;
    private ViewerPresentationFragment viewPresentation;

    /**
     * Injection runs in the constructor, before onCreate, so settingsManager is already set when
     * the device settings are read here.
     */
    public ImageViewActivity() {
        Zenveria.getComponent().inject(this);
        deviceSettings = settingsManager.getLastActiveDeviceSettings();
    }

    /**
     * The casts choose the Parcelable and Serializable putExtra overloads; a channelItems list
     * that is not Serializable fails here with ClassCastException.
     */
    public static Intent createIntent(Context context, ItemId itemId, List<ItemId> channelItems, boolean swipable,
                                      InvocationContext invocationContext) {
        return new Intent(context, ImageViewActivity.class)
                .putExtra(EXTRA_ITEM_ID, (Parcelable) itemId)
                .putExtra(CHANNEL_ITEMS, (Serializable) channelItems)
                .putExtra(EXTRA_SWIPABLE, swipable)
                .putExtra(EXTRA_INVOCATION_CONTEXT, invocationContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.image_viewer_toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);

        // A null Bundle means a fresh launch, so values come from the intent; otherwise from what
        // onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            final Intent arguments = getIntent();
            itemId = arguments.getParcelableExtra(EXTRA_ITEM_ID);
            channelItems = (List<ItemId>) arguments.getSerializableExtra(CHANNEL_ITEMS);
            // indexOf gives -1 when the item is missing: with list [a, b, c] and item d,
            // currentItem becomes -1.
            if (channelItems != null) {
                currentItem = channelItems.indexOf(itemId);
            } else {
                channelItems = new LinkedList<ItemId>();
                currentItem = -1;
            }
            invocationContext = arguments.getParcelableExtra(EXTRA_INVOCATION_CONTEXT);

            // Swiping is on unless the caller turned it off.
            swipable = arguments.getBooleanExtra(EXTRA_SWIPABLE, true);
        } else {
            itemId = savedInstanceState.getParcelable(EXTRA_ITEM_ID);
            channelItems = (List<ItemId>) savedInstanceState.getSerializable(CHANNEL_ITEMS);
            // The saved list is never null, because both onCreate branches leave channelItems
            // non-null before it is saved; itemId may be a different item reached by swiping, so
            // its index is computed again.
            currentItem = channelItems.indexOf(itemId);
            invocationContext = savedInstanceState.getParcelable(EXTRA_INVOCATION_CONTEXT);
            swipable = savedInstanceState.getBoolean(EXTRA_SWIPABLE, true);
        }


        // A missing item stops onCreate with an unchecked exception, while a null result only
        // finishes the activity.
        try {
            mediaItem = mediaManager.getMediaItem(itemId);
        } catch (ItemNotFoundException e) {
            throw new RuntimeException(e);
        }

        if (mediaItem != null) {
            initUser();
            initControls();
        } else {
            finish();
        }
    }

    /**
     * Releases a BitmapSender left by an earlier share when the activity returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        if (bitmapSender != null) {
            bitmapSender.cleanup();
            bitmapSender = null;
        }
        super.onResume();
    }

    @Override
    protected Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.image_viewer_toolbar);
    }

    /**
     * Relies on setSupportActionBar having run in onCreate; otherwise getSupportActionBar returns
     * null.
     */
    private void setupActionBar(String title) {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
    }

    @Override
    public View getContainer() {
        return findViewById(R.id.parent_container);
    }

    @Override
    public ItemId getItemId() {
        return itemId;
    }

    /**
     * The lookup runs off the main thread: null, default or share-link user names give
     * User.NULL_USER, and any other name is resolved through the ContentSource named by the item's
     * slug.
     */
    private void initUser() {
        new WeakAsyncTask<Void, Void, Void>(this) {

            @Override
            protected Void doInBackground(Void... voids) {
                final String username = itemId.getUserId();

                if (username == null || UserName.isDefault(username) || ZenveriaApiService.Companion.isShareLinkUser(username)) {
                    user = User.NULL_USER;
                    return null;
                }
                final ContentSource contentSource = contentSourceManager.getContentSource(itemId.getContentSourceSlug());
                user = contentSource.getUserByName(username);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // WeakAsyncTask keeps only a weak reference, so nothing happens once the activity
                // is gone or finishing.
                Activity activity = this.activity.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // If onStart found no user yet, the watermark and image load start here; if
                // onStart has not run, it will do this itself.
                if (active && !watermarkSetUp) {  // onStart() was called already
                    setupWatermark();
                }
            }
        }.execute();
    }

    private void initControls() {
        drawableManager.setCurrentlyVisible("imageview");
        watermarkController = new WatermarkController((FrameLayout) findViewById(R.id.watermarkContainer));
        setupActionBar(mediaItem.getTitle());
    }

    /**
     * Decodes the bundled placeholder unscaled as RGB_565, two bytes per pixel, and shows it with
     * the fade animation by setting showIndex to 0.
     */
    private void loadThumbnail() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inScaled = false;

        Bitmap defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.defaultthumb_large, options);
        showIndex = 0;
        setBitmap(defaultImage);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Set before the user check so a lookup that finishes later can see the activity is
        // started.
        active = true;
        if (user != null) {
            setupWatermark();
        }
        // DownloadingEvents reach onDownloadingEvent only between this call and the matching
        // unregister in onStop.
        app.registerEventListener(ImageViewActivity.this);
    }

    /**
     * Loads the image only when nothing has been loaded, so coming back from onStop with a bitmap
     * reuses it.
     */
    private void setupWatermark() {
        if (bitmap == null) {
            startImageLoading();
        }
        watermarkController.resume();
        watermarkSetUp = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_ITEM_ID, itemId);
        outState.putSerializable(CHANNEL_ITEMS, (Serializable) channelItems);
        outState.putParcelable(EXTRA_INVOCATION_CONTEXT, invocationContext);
        outState.putBoolean(EXTRA_SWIPABLE, swipable);
    }

    /**
     * Every call creates a new task and overwrites the field, so onStop can cancel only the newest
     * one.
     */
    protected void startImageLoading() {
        imageLoadingThread = new ImageLoadingThread();
        imageLoadingThread.executeOnExecutor(imageLoader);
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
        app.unregisterEventListener(ImageViewActivity.this);

        watermarkController.pause();
        watermarkSetUp = false;

        if (imageLoadingThread != null) {
            // Passing true interrupts a load that is already running.
            imageLoadingThread.cancel(true);
        }
    }

    @Override
    public void onDialogCancel(WaitDownloadingFragment dialog) {
        // The user cancelled the waiting dialog, so close the viewer
        finish();
    }

    @Override
    @Subscribe
    public void onDownloadingEvent(DownloadingEvent event) {
        super.onDownloadingEvent(event);
        if (isFinishing()) {
            return;
        }
        final MediaEntry mediaEntry = event.getMediaEntry();

        if (Utils.notEqual(mediaEntry.getItemId(), itemId)) return;

        if (mediaEntry.isDownloaded()) {
            startImageLoading();
        }
    }

    /**
     * A null bitmap leaves the current fragment and presentation as they are;
     * commitAllowingStateLoss lets async callbacks replace the fragment even after state was
     * saved.
     */
    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            BitmapViewerFragment fragment = BitmapViewerFragment.newBitmapViewerFragment(bitmap);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(getInAnimation(), getOutAnimation()).
                    replace(R.id.image_container, fragment).commitAllowingStateLoss();
            if (viewPresentation != null) {
                viewPresentation.setCurrent(bitmap);
            }

        }
    }

    /**
     * 0 is not an animation resource, so any other showIndex value gives no animation.
     */
    public int getInAnimation() {
        switch (showIndex) {
            case 1:
                return R.anim.in_zoom_fade;
            case -1:
                return R.anim.in_left_to_right;
            case 0:
                return android.R.anim.fade_in;
            default:
                return 0;
        }
    }

    /**
     * Mirrors getInAnimation: a left swipe (1) slides the old image out right to left while the
     * new one zooms in.
     */
    public int getOutAnimation() {
        switch (showIndex) {
            case 1:
                return R.anim.out_right_to_left;
            case -1:
                return R.anim.out_zoom_fade;
            case 0:
                return android.R.anim.fade_out;

            default:
                return 0;
        }
    }

    /**
     * Steps from currentItem toward the chosen end, skipping null ids, and stops at the first
     * non-null id or at either end. Example: list [a, null, c] at index 0 moving next visits 1,
     * finds null, goes on to 2 and opens c; with [a, null], index 1 is null and the last index, so
     * it stops without moving.
     */
    protected void showNearbyImage(boolean next) {
        if (currentItem == 0 && next == false) {
            return;
        }
        if (currentItem == channelItems.size() - 1 && next == true) {
            return;
        }

        if (currentItem != -1) {
            int i = currentItem;
            while (true) {
                ItemId id = channelItems.get(i += next ? 1 : -1);

                if (id != null || i == 0 || i == channelItems.size() - 1) {
                    // currentItem moves only when openItem succeeds, so a missing item leaves the
                    // position unchanged.
                    if (id != null && openItem(id)) {
                        currentItem = i;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns false only when the item cannot be found; images are reloaded in place and retitled,
     * while other media types go to openMediaItem and itemId stays on the old image.
     */
    protected boolean openItem(ItemId itemId) {
        try {
            mediaItem = mediaManager.getMediaItemSynch(itemId);
        } catch (ItemNotFoundException e) {
            return false;
        }
        if (mediaItem.isImage()) {
            reloadImage(itemId);
            getSupportActionBar().setTitle(mediaItem.getTitle());
        } else {
            mediaManager.openMediaItem(this, itemId, 0L, null, true, invocationContext, null);
        }

        return true;
    }

    private void reloadImage(ItemId itemId) {
        // itemId must change before loading, because the task's result handling and download
        // events compare against it.
        this.itemId = itemId;
        startImageLoading();
    }

    @Override
    public void clearPreso(boolean closed) {
        if (viewPresentation != null) {
            viewPresentation.dismiss();
            viewPresentation = null;
        }
    }

    /**
     * The presentation gets the current bitmap now if one is loaded, and later ones through
     * setBitmap.
     */
    @Override
    public void showPreso(Display display) {

        viewPresentation = ViewerPresentationFragment.newViewerPresentationFragment(this, display);


        if (bitmap != null) {
            viewPresentation.setCurrent(bitmap);
        }

        viewPresentation.setWatermarkProperties(mediaItem, user);

        viewPresentation.show(getFragmentManager(), "preso");
    }

    @Override
    public void onSwipeLeft() {
        if (swipable) {
            // A left swipe moves to the next item, a right swipe to the previous one.
            showIndex = 1;
            showNearbyImage(true);
        }
    }

    @Override
    public void onSwipeRight() {
        if (swipable) {
            showIndex = -1;
            showNearbyImage(false);
        }
    }

    @Override
    public void onMatrixChanged(RectF rect) {
        // Casting to int truncates the image rect so the watermark follows zoom and pan in whole
        // pixels.
        watermarkController.onContentSizeChanged(new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
    }

    @Override
    public List<ItemId> getItemsIdList() {
        return channelItems;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Annotate and Share are never shown together: Annotate appears only outside annotation
        // mode and only when the device settings allow it, and Share appears only inside it.
        if (deviceSettings != null && deviceSettings.isShowRichAnnotations() && !isAnnotationShown) {
            menu.add(MENU_ANNOTATIONS, MENU_ANNOTATIONS, 0, R.string.annotation).setIcon(R.drawable.ic_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (isAnnotationShown) {
            menu.add(MENU_SHARE, MENU_SHARE, 0, R.string.share).setIcon(R.drawable.ic_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // avoid throws when a tap follows the previous one too closely; that tap is consumed
            // and does nothing.
            DoubleTapHandler.avoid();
        } catch (DoubleTapException e) {
            L.d("Ignoring double tap on menu item");
            return true;
        }

        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Home goes through onBackPressed so that leaving annotation mode asks first.
            onBackPressed();
        } else if (itemId == MENU_ANNOTATIONS) {
            showAnnotation();
        } else if (itemId == MENU_SHARE) {
            // The Share item exists only while AnnotationsFragment fills image_container, so the
            // cast holds; the sender is kept so onResume can clean it up later.
            final AnnotationsFragment fragment = (AnnotationsFragment) getSupportFragmentManager().findFragmentById(R.id.image_container);
            bitmapSender = new BitmapSender(
                    fragment.getBitmap(),
                    getString(R.string.annotation_file_title, mediaItem.getTitle(), Utils.timestampToUtc(System.currentTimeMillis()))
            );
            bitmapSender.send(this, getString(R.string.annotation_email_title, mediaItem.getTitle()));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing happens until a bitmap has loaded; the viewer fragment is swapped for the annotation
     * editor and the menu is rebuilt to show Share instead of Annotate.
     */
    private void showAnnotation() {
        if (bitmap != null) {
            isAnnotationShown = true;
            AnnotationsFragment fragment = AnnotationsFragment.newInstance(bitmap);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.image_container, fragment)
                    .commitAllowingStateLoss();
            invalidateOptionsMenu();
        }
    }

    @Override
    public void hideAnnotation() {
        // Rebuilds the viewer from the same bitmap with the fade animation, dropping the
        // annotation fragment.
        showIndex = 0;
        setBitmap(bitmap);
        isAnnotationShown = false;
        invalidateOptionsMenu();
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
    }

    @Override
    public void onBackPressed() {
        // While annotating, Back opens AnnotationDialog instead of leaving.
        if (isAnnotationShown) {
            new AnnotationDialog().show(getSupportFragmentManager(), "annotationDialog");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * An inner class, so it reads mediaItem, user and itemId from the activity when it runs rather
     * than when it is created.
     */
    class ImageLoadingThread extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                // The String arguments are unused; a bitmap comes back only when the entry is
                // downloaded and its media store has the item, otherwise null.
                final MediaEntry mediaEntry = mediaManager.getEpisodeMediaEntry(mediaItem, true);
                if (mediaEntry.isDownloaded()) {
                    MediaStore.MediaStoreItem mediaStoreItem = app.getMediaStore(mediaEntry.getStoreType()).getMediaStoreItem(mediaEntry.getItemId());
                    if (mediaStoreItem != null) {
                        return imageManager.loadBitmap(mediaStoreItem, 0, 0);
                    }
                }
            } catch (MediaNotAvailableException e) {
                L.w(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (isCancelled()) {
                // Image loading was cancelled, so finish the activity
                finish();
            }

            setBitmap(result);

            // The watermark is set up again after each load so it matches the item and user now
            // shown.
            watermarkController.setupWatermark(mediaItem, user);

            // A null result when the entry is not downloaded shows the placeholder and starts a
            // download; when it is downloaded, the decode failed and only a toast is shown.
            if (result == null) {
                final MediaEntry mediaEntry = mediaManager.getMediaEntry(itemId);
                if (mediaEntry == null || !mediaEntry.isDownloaded()) {
                    loadThumbnail();
                    // the download's progress shows until the image is there; cancelling it closes the viewer
                    getSupportFragmentManager().beginTransaction()
                            .add(WaitDownloadingFragment.newInstance(itemId, false, invocationContext),
                                    WaitDownloadingFragment.class.getSimpleName())
                            .commitNowAllowingStateLoss();
                    // Finishing this download sends the DownloadingEvent that starts loading
                    // again.
                    mediaManager.startDownload(ImageViewActivity.this, mediaItem, false, null);
                } else {
                    Toast.makeText(ImageViewActivity.this, R.string.failed_open_image, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
