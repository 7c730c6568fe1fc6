/*
 * Runs a paged document viewer in which a ViewPager of full pages and a horizontal thumbnail strip
 * stay in step through onPageShown. That method records the current page, posts a page-view
 * action, moves the thumbnail highlight and starts loading the page. Each page bitmap comes from a
 * subclass-supplied ImageLoadingTask running the subclass's DocumentPageLoader; loadingTasks
 * tracks these tasks per page, so a request for a page that is already loading is skipped. The
 * page count is unknown at first and is learned from the loader during a load, then passed to the
 * UI thread to resize both adapters, the page label and the menu. A background lookup of the
 * item's user sets up the watermark.
 */
package com.zenveria.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.R;
import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.media.viewer.DocumentPageLoader;
import com.zenveria.android.media.viewer.ThumbnailBitmapFetcher;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.network.rest.ZenveriaApiService;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.InvocationContext;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.pieces.user.UserName;
import com.zenveria.android.postaction.ActionConstants;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.dialog.GoToPageFragmentDialog;
import com.zenveria.android.ui.watermark.WatermarkController;
import com.zenveria.android.utils.Fetcher;
import com.zenveria.android.utils.MediaEntryImageKey;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Viewer of paged documents: one page at a time in a pager, a strip of page thumbnails, "go to page", the notes
 * drawer (from {@link NoteZenveriaActivity}) and the watermark of the content source. The subclasses say where
 * the pages come from: {@link PdfViewerActivity} renders a downloaded PDF, {@link MmpmViewerActivity} shows the
 * page images of an MMPM document.
 */
public abstract class AbstractDocumentViewer extends NoteZenveriaActivity {

    private static final Logger L = Logger.getLogger(AbstractDocumentViewer.class);

    /**
     * Intent extra keys, written by createIntent and read back in onCreate and
     * getParentActivityName.
     */
    protected static final String EXTRA_DOCUMENT = "document";
    protected static final String EXTRA_PAGE = "page";
    protected static final String EXTRA_PARENT_ACTIVITY = "parentActivityName";
    protected static final String EXTRA_INVOCATION_CONTEXT = "invocationContext";

    /**
     * Bundle key under which onSaveInstanceState stores the zero-based current page so that a
     * recreated activity reopens on it.
     */
    private static final String STATE_PAGE = "currentPage";

    /**
     * Menu item id; onOptionsItemSelected matches it to open the go-to-page dialog.
     */
    private static final int MENU_GO_TO_PAGE = 21;
    private static final String TAG_GO_TO_PAGE = "goToPageDialog";

    /** Cached page bitmaps (when {@link #isCacheEnabled()}). */
    private static final int PAGE_CACHE_SIZE = 3;

    @Inject
    transient BaseMediaManager mediaManager;
    @Inject
    transient BaseContentSourceManager contentSourceManager;
    @Inject
    transient DrawableManager imageManager;

    protected Document document;
    protected MediaEntry mediaEntry;
    protected ItemId itemId;
    protected InvocationContext invocationContext;

    /**
     * Stays 0 until onPagesCountKnown gets a positive count from a loader; several methods treat 0
     * as "not known yet" rather than as an empty document.
     */
    private volatile int pagesCount;
    private int currentPage;
    /** The page whose view was posted last. */
    private int viewedPage = -1;

    private ViewPager pager;
    private PagesAdapter pagesAdapter;
    private RecyclerView thumbnailsView;
    private ThumbnailsAdapter thumbnailsAdapter;
    private TextView pageNumberView;
    private WatermarkController watermarkController;

    /**
     * Keyed by page number. An entry is removed in onPostExecute or onCancelled, which lets a
     * later loadPage start a fresh task for that page.
     */
    private final SparseArray<ImageLoadingTask> loadingTasks = new SparseArray<>();
    /**
     * The stock LruCache counts entries, not bytes, so at most PAGE_CACHE_SIZE bitmaps are kept.
     * Android's LruCache is synchronized, which lets ImageLoadingTask put into it from a
     * background thread.
     */
    private final LruCache<Integer, Bitmap> pageCache = new LruCache<>(PAGE_CACHE_SIZE);
    /** Bitmaps of the pages the pager currently holds. */
    private final SparseArray<Bitmap> pageBitmaps = new SparseArray<>();

    /**
     * Intent of the viewer for the document: the PDF renderer for PDF files, else the MMPM page viewer.
     *
     * @param page               zero-based page to show first
     * @param parentActivityName the screen the document is opened from, or null
     */
    public static Intent createIntent(Context context, Document document, int page, String parentActivityName,
                                      InvocationContext invocationContext) {
        // Only DocumentType.PDF picks the PDF renderer; every other type opens the MMPM viewer.
        final Class<? extends AbstractDocumentViewer> viewerClass =
                document.getDocType() == DocumentType.PDF ? PdfViewerActivity.class : MmpmViewerActivity.class;
        final Intent intent = new Intent(context, viewerClass)
                .putExtra(EXTRA_DOCUMENT, document)
                .putExtra(EXTRA_PAGE, page)
                .putExtra(EXTRA_PARENT_ACTIVITY, parentActivityName);
        // Without this extra, onCreate's getParcelableExtra returns null and invocationContext
        // stays null.
        if (invocationContext != null) {
            intent.putExtra(EXTRA_INVOCATION_CONTEXT, invocationContext);
        }
        return intent;
    }

    public AbstractDocumentViewer() {
        Zenveria.getComponent().inject(this);
    }

    /**
     * @return the fetcher of the page thumbnails
     */
    protected abstract ThumbnailBitmapFetcher getThumbnailBitmapFetcher();

    /**
     * @return the loader of the page bitmaps (may need the document to be downloaded)
     */
    protected abstract DocumentPageLoader getDocumentPageLoader();

    /**
     * @return what identifies a page to the page loader and the thumbnail fetcher
     */
    protected abstract String getPageIdentifier(int pageNumber);

    /**
     * @return the task that loads the bitmap of a page and shows it
     */
    protected abstract ImageLoadingTask getImageLoadingTask(int pageNumber);

    /**
     * @return true if loaded page bitmaps may be kept in memory
     */
    protected abstract boolean isCacheEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.document_viewer);

        final Toolbar toolbar = getToolbar();
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final Intent intent = getIntent();
        document = intent.getParcelableExtra(EXTRA_DOCUMENT);
        // With no document, the activity finishes before the controller and the adapters are
        // created, which is why onStart and onStop check watermarkController for null.
        if (document == null) {
            L.e("No document to show");
            finish();
            return;
        }
        invocationContext = intent.getParcelableExtra(EXTRA_INVOCATION_CONTEXT);
        itemId = document.getItemId();
        mediaEntry = mediaManager.getEpisodeMediaEntry(document, true);
        // A saved page wins over the intent extra. A negative extra is clamped to 0, so an extra
        // of -3 opens page 0.
        currentPage = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_PAGE)
                : Math.max(0, intent.getIntExtra(EXTRA_PAGE, 0));

        setTitle(document.getTitle());

        pageNumberView = findViewById(R.id.document_page_number);
        watermarkController = new WatermarkController((FrameLayout) findViewById(R.id.watermarkContainer));

        pager = findViewById(R.id.document_pages);
        pagesAdapter = new PagesAdapter();
        pager.setAdapter(pagesAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });

        thumbnailsView = findViewById(R.id.document_thumbnails);
        thumbnailsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbnailsAdapter = new ThumbnailsAdapter();
        thumbnailsView.setAdapter(thumbnailsAdapter);

        // The pager's count grows to currentPage + 1 before setCurrentItem, so a start page such
        // as 4 is reachable while the count is still unknown.
        pagesAdapter.notifyDataSetChanged();
        pager.setCurrentItem(currentPage, false);
        // This is called directly because setCurrentItem fires no onPageSelected when the item
        // does not change, as when the start page is 0; without it the first page would never be
        // posted or loaded.
        onPageShown(currentPage);

        setupWatermark();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (watermarkController != null) {
            watermarkController.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (watermarkController != null) {
            watermarkController.pause();
        }
    }

    @Override
    protected void onDestroy() {
        for (int i = 0; i < loadingTasks.size(); i++) {
            loadingTasks.valueAt(i).cancel(true);
        }
        loadingTasks.clear();
        pageCache.evictAll();
        pageBitmaps.clear();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE, currentPage);
    }

    @Override
    protected Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.document_viewer_toolbar);
    }

    @Override
    public View getContainer() {
        return findViewById(R.id.parent_container);
    }

    @Override
    public ItemId getItemId() {
        return itemId;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The go-to-page entry appears only once more than one page is known; onPagesCountKnown
        // invalidates the menu so this runs again.
        if (pagesCount > 1) {
            menu.add(0, MENU_GO_TO_PAGE, 0, R.string.go_to_page).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case MENU_GO_TO_PAGE:
                // The dialog gets the current count to bound the page the user may enter.
                GoToPageFragmentDialog.getGoToPageDialog(pagesCount).show(getFragmentManager(), TAG_GO_TO_PAGE);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a page.
     *
     * @param pageNumber zero-based page number
     */
    public void showPage(int pageNumber) {
        // While the count is unknown (0), any non-negative page passes this check; once the count
        // is known, pages past the end are ignored.
        if (pageNumber < 0 || (pagesCount > 0 && pageNumber >= pagesCount)) {
            return;
        }
        // This refreshes the pager when the target lies beyond its current item count.
        if (pageNumber >= pagesAdapter.getCount()) {
            pagesAdapter.notifyDataSetChanged();
        }
        pager.setCurrentItem(pageNumber, false);
        // This is called directly as well as through the listener; the viewedPage check in
        // onPageShown stops the same page from being posted twice.
        onPageShown(pageNumber);
    }

    /**
     * @return number of pages, 0 while not known yet
     */
    protected int getPagesCount() {
        return pagesCount;
    }

    private void onPageShown(int pageNumber) {
        if (pageNumber != viewedPage) {
            viewedPage = pageNumber;
            postPageView(pageNumber);
        }
        currentPage = pageNumber;
        updatePageNumber();
        // Rebinding every thumbnail moves the selected state to the new current page.
        thumbnailsAdapter.notifyDataSetChanged();
        // The thumbnail strip has pagesCount items, which is 0 until the count is known, so the
        // scroll is skipped while no thumbnail exists.
        if (pageNumber < thumbnailsAdapter.getItemCount()) {
            thumbnailsView.smoothScrollToPosition(pageNumber);
        }
        loadPage(pageNumber);
    }

    /**
     * Tells the server the page was viewed (kept in the database while offline and sent when back online).
     */
    private void postPageView(final int pageNumber) {
        // The count is read here on the UI thread before the background task runs. The page is
        // sent one-based, so page 0 of 12 posts 1 and 12.
        final int count = pagesCount;
        Zenveria.executeAsync(new Runnable() {
            @Override
            public void run() {
                networkManager.postAction(itemId, ActionConstants.TYPE_PDF, ActionConstants.ACTION_VIEW, null,
                        pageNumber + 1, count, null);
            }
        });
    }

    private void updatePageNumber() {
        if (pageNumberView == null) {
            return;
        }
        // The label is one-based, so currentPage 2 of 10 reads "3 / 10". It stays hidden until the
        // count is known.
        if (pagesCount > 0) {
            pageNumberView.setText((currentPage + 1) + " / " + pagesCount);
            pageNumberView.setVisibility(View.VISIBLE);
        } else {
            pageNumberView.setVisibility(View.GONE);
        }
    }

    private void loadPage(int pageNumber) {
        // A cached bitmap is shown at once and starts no task.
        final Bitmap cached = isCacheEnabled() ? pageCache.get(pageNumber) : null;
        if (cached != null) {
            showPageBitmap(pageNumber, cached);
            return;
        }
        // A page with a task still in flight is not loaded a second time.
        if (loadingTasks.get(pageNumber) != null) {
            return;
        }
        final ImageLoadingTask task = getImageLoadingTask(pageNumber);
        loadingTasks.put(pageNumber, task);
        task.execute();
    }

    private void onPagesCountKnown(int count) {
        // Zero, negative or repeated counts are ignored, so the adapters are refreshed only on a
        // real change.
        if (count > 0 && count != pagesCount) {
            pagesCount = count;
            // Because getItemPosition returns POSITION_NONE, this rebuilds every page view, and
            // instantiateItem refills them from pageBitmaps or the cache.
            pagesAdapter.notifyDataSetChanged();
            thumbnailsAdapter.notifyDataSetChanged();
            updatePageNumber();
            supportInvalidateOptionsMenu();
        }
    }

    private void showPageBitmap(int pageNumber, Bitmap bitmap) {
        // Only bitmaps of the current page and its direct neighbours are kept; with currentPage 5,
        // pages 4, 5 and 6 are stored and a late result for page 8 is not. The map is pruned again
        // in destroyItem.
        if (bitmap != null && Math.abs(pageNumber - currentPage) <= 1) {
            pageBitmaps.put(pageNumber, bitmap);
        }
        // Pages are found by their Integer tag set in instantiateItem; a page with no inflated
        // view just keeps the stored bitmap.
        final View pageView = pager.findViewWithTag(pageNumber);
        if (pageView == null) {
            return;
        }
        final ImageView imageView = pageView.findViewById(R.id.document_page_image);
        final ProgressBar progressBar = pageView.findViewById(R.id.document_page_progress);
        progressBar.setVisibility(View.GONE);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // A null bitmap means the load failed or returned nothing, so the spinner stops and a
            // placeholder is shown.
            imageView.setImageResource(R.drawable.defaultthumb_large);
        }
    }

    private void setupWatermark() {
        new AsyncTask<Void, Void, User>() {
            @Override
            protected User doInBackground(Void... voids) {
                // With no user id, the default user name or a share-link user, the watermark gets
                // User.NULL_USER without a content-source lookup.
                final String userName = itemId.getUserId();
                if (userName == null || UserName.isDefault(userName)
                        || ZenveriaApiService.Companion.isShareLinkUser(userName)) {
                    return User.NULL_USER;
                }
                final ContentSource contentSource = contentSourceManager.getContentSource(itemId.getContentSourceSlug());
                // A missing content source also falls back to User.NULL_USER.
                return contentSource == null ? User.NULL_USER : contentSource.getUserByName(userName);
            }

            @Override
            protected void onPostExecute(User user) {
                if (!isFinished()) {
                    // The finished check skips setup after the activity has gone; a null user from
                    // getUserByName is replaced by User.NULL_USER.
                    watermarkController.setupWatermark(document, user != null ? user : User.NULL_USER);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the bitmap of a page in the background and shows it. The subclasses add what their pages need first
     * (e.g. waiting for the download of the file).
     */
    protected class ImageLoadingTask extends AsyncTask<Void, Void, Bitmap> {

        protected final int pageNumber;

        public ImageLoadingTask(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        @Override
        protected void onPreExecute() {
            // The spinner can only be shown when the page's view is already inflated;
            // instantiateItem inflates pages with it visible, and showPageBitmap hides it.
            final View pageView = pager.findViewWithTag(pageNumber);
            if (pageView != null) {
                pageView.findViewById(R.id.document_page_progress).setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            final DocumentPageLoader loader = getDocumentPageLoader();
            // Returning null lets onPostExecute show the placeholder.
            if (loader == null || isCancelled()) {
                return null;
            }
            final String pageIdentifier = getPageIdentifier(pageNumber);
            // The count is asked for on every load and published before the page identifier is
            // checked, so the viewer learns the count even when this page has no identifier.
            final int count = loader.getPagesCount(itemId);
            if (count > 0) {
                // onPagesCountKnown changes views, so it is posted to the UI thread instead of
                // being called here.
                publishPagesCount(count);
            }
            if (pageIdentifier == null) {
                return null;
            }
            try {
                // The key asks for a screen-sized bitmap; getPageWidth and getPageHeight keep both
                // sizes at least 1.
                final MediaEntryImageKey key = new MediaEntryImageKey(mediaEntry, pageIdentifier,
                        getPageWidth(), getPageHeight());
                final Bitmap bitmap = loader.loadBitmap(key);
                if (bitmap != null && isCacheEnabled()) {
                    pageCache.put(pageNumber, bitmap);
                }
                return bitmap;
            } catch (IOException e) {
                L.e("Can't load page " + pageNumber, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The entry is removed before the finished check, so the map never keeps a finished
            // task and the page can be loaded again later.
            loadingTasks.remove(pageNumber);
            if (isFinished()) {
                return;
            }
            showPageBitmap(pageNumber, bitmap);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task also gives up its entry; onDestroy cancels every task and then
            // clears the map.
            loadingTasks.remove(pageNumber);
        }

        private void publishPagesCount(final int count) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPagesCountKnown(count);
                }
            });
        }
    }

    private int getPageWidth() {
        return Math.max(screenWidth, 1);
    }

    private int getPageHeight() {
        return Math.max(screenHeight, 1);
    }

    /**
     * Pages of the pager: an image with a progress bar, tagged with the page number.
     */
    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // While the count is unknown, the pager holds just enough pages to reach the current
            // one: currentPage 4 gives 5 pages, and a later count of 12 gives 12.
            return pagesCount > 0 ? pagesCount : currentPage + 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final View pageView = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.document_viewer_page, container, false);
            // The Integer tag is the lookup key for findViewWithTag in showPageBitmap and
            // ImageLoadingTask.
            pageView.setTag(position);
            container.addView(pageView);
            // Neighbour bitmaps are tried first and the LRU cache second, so pages rebuilt after
            // notifyDataSetChanged reappear without a reload.
            Bitmap bitmap = pageBitmaps.get(position);
            if (bitmap == null && isCacheEnabled()) {
                bitmap = pageCache.get(position);
            }
            if (bitmap != null) {
                ((ImageView) pageView.findViewById(R.id.document_page_image)).setImageBitmap(bitmap);
                pageView.findViewById(R.id.document_page_progress).setVisibility(View.GONE);
            } else if (position == currentPage || (mediaEntry != null && mediaEntry.isDownloaded())) {
                loadPage(position);
            }
            return pageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            // Dropping the bitmap of a destroyed page keeps pageBitmaps limited to the views the
            // pager still holds.
            pageBitmaps.remove(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page on each
            // notifyDataSetChanged, which is how a changed count or bitmap state reaches the
            // views.
            return POSITION_NONE;
        }
    }

    /**
     * Strip of page thumbnails; a tap shows the page.
     */
    private class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailHolder> {

        @NonNull
        @Override
        public ThumbnailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThumbnailHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.document_viewer_thumbnail, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbnailHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return pagesCount;
        }
    }

    private class ThumbnailHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView numberView;
        /**
         * This is the thumbnail fetch started by the latest bind; it is cancelled when the holder
         * is rebound.
         */
        private Fetcher.FetchingFuture<Bitmap> future;

        ThumbnailHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.document_thumbnail_image);
            numberView = itemView.findViewById(R.id.document_thumbnail_number);
        }

        void bind(final int position) {
            numberView.setText(String.valueOf(position + 1));
            itemView.setSelected(position == currentPage);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(position);
                }
            });
            // A recycled holder first gets the placeholder and its new position as tag, so the old
            // page's image does not show through.
            imageView.setImageResource(R.drawable.defaultthumb);
            imageView.setTag(position);
            if (future != null) {
                future.cancel(true);
            }
            final int size = getResources().getDimensionPixelSize(R.dimen.listItemThumbnailSize);
            // The page identifier is resolved off the UI thread before the thumbnail fetch starts.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return getPageIdentifier(position);
                }

                @Override
                protected void onPostExecute(String pageIdentifier) {
                    // The tag check drops stale results: if a holder bound to page 3 is rebound to
                    // page 9 before this runs, its tag is 9 and nothing for page 3 is fetched.
                    if (pageIdentifier == null || isFinished() || !Integer.valueOf(position).equals(imageView.getTag())) {
                        return;
                    }
                    future = getThumbnailBitmapFetcher()
                            .fetch(new MediaEntryImageKey(mediaEntry, pageIdentifier, size, size))
                            .setListener(new Fetcher.FutureListener<Bitmap>() {
                                @Override
                                public void onFutureResult(final Fetcher.FetchingResult<Bitmap> result) {
                                    final Bitmap bitmap = result.getValue();
                                    // The listener may run off the UI thread, so the image is set
                                    // through runOnUiThread after checking the tag once more.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (bitmap != null && Integer.valueOf(position).equals(imageView.getTag())) {
                                                imageView.setImageBitmap(bitmap);
                                            }
                                        }
                                    });
                                }
                            });
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** @return the activity the document was opened from, if it said so */
    protected String getParentActivityName() {
        return getIntent().getStringExtra(EXTRA_PARENT_ACTIVITY);
    }

    @Override
    protected void onFinish() {
        final String parentActivityName = getParentActivityName();
        // When this viewer is the root of its task and the intent named a parent, that parent is
        // started so there is a screen left to return to.
        if (parentActivityName != null && isTaskRoot()) {
            try {
                startActivity(new Intent(this, Class.forName(parentActivityName).asSubclass(Activity.class)));
            } catch (ClassNotFoundException | ClassCastException e) {
                L.w("Unknown parent activity " + parentActivityName, e);
            }
        }
    }
}
