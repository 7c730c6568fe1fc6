/*
 * Abstract base for fragments that show browsed items in a scrollable AbsListView. Subclasses
 * supply the view, the way the title is drawn, click wiring and banner loading, and the static
 * factories pick a grid or list subclass from a BrowseModel. The base keeps the first visible
 * scroll position across saved state. It stores the title and subtitle so they can be applied
 * again when a view is recreated. It also links a pull-to-refresh layout to the host activity when
 * that activity listens for refreshes. Subclasses must call fireOnCreateView once their view
 * exists, so the stored title and the registered listeners reach it.
 */
package com.zenveria.android.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.activity.ZenveriaBrowsingActivity;
import com.zenveria.android.ui.adapter.ZenveriaItemsAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Fragment displaying data items as list or grid.
 */
@SuppressWarnings("WeakerAccess")
public abstract class BrowsingFragment extends ZenveriaFragment implements ZenveriaBrowsingActivity.TitleBarMediator {

    /**
     * Banner or other heading view style.
     */
    public enum HeaderStyle {
        /**
         * No header view.
         */
        EMPTY,

        /**
         * Display banner with text and image.
         */
        BANNER,

        /**
         * No header view, but view above the content for layout padding.
         */
        PADDING
    }

    /**
     * Gives access to two separate adapters, one for items and one for folders.
     */
    public interface SearchAdapterHolder {
        ZenveriaItemsAdapter getItemsAdapter();

        ZenveriaItemsAdapter getFoldersAdapter();
    }

    /**
     * Callback registered through addCreateViewListener and run by fireOnCreateView after a
     * subclass has built its view, with the same saved-state bundle.
     */
    public interface CreateViewListener {
        void onCreateView(View view, Bundle savedInstanceState);
    }

    /**
     * String extra with header style name.
     */
    static final String HEADER_STYLE = "headerStyle";

    /**
     * Bundle key for the first visible scroll position, written in onSaveInstanceState and read
     * back in onCreate.
     */
    static final private String SCROLL_VIEW_POS = "scrollViewFirstPos";

    /**
     * Delay in milliseconds that stopRefreshing waits before hiding the refresh spinner.
     */
    private static final int REFRESHING_TIME = 1000;

    /**
     * Position to scroll back to when view state is restored; 0 (the top) unless saved state held
     * another value.
     */
    private int scrollViewFirstPos = 0;

    /**
     * May be set before the view exists, in which case subclasses attach it while building their
     * view; while it is null, onViewCreated shows the refresh spinner.
     */
    protected BaseAdapter listAdapter;

    /**
     * Assigned by subclasses when they inflate their layout; while it is null, setBackgroundImage
     * calls have no effect.
     */
    protected ImageView backgroundView;

    /**
     * Kept together with subtitle so fireOnCreateView can apply them again to a newly created
     * view.
     */
    private CharSequence title;

    private CharSequence subtitle;

    /**
     * Created lazily by the first addCreateViewListener call; null means no listeners.
     */
    private List<CreateViewListener> createViewListeners;

    /**
     * Found in onViewCreated and null before that, which is why setListAdapter and stopRefreshing
     * check it.
     */
    private SwipeRefreshLayout swipeLayout;

    @Inject
    transient DrawableManager drawableManager;

    /**
     * Injection runs in the constructor, so drawableManager is set before any lifecycle callback
     * uses it.
     */
    protected BrowsingFragment() {
        super(false);
        Zenveria.getComponent().inject(this);
    }

    public static BrowsingFragment createBrowsingFragment(BrowseModel mode) {
        // Uses the BANNER header style by default.
        return createBrowsingFragment(mode, BrowsingFragment.HeaderStyle.BANNER);
    }

    public static BrowsingFragment createBrowsingFragment(BrowseModel mode, HeaderStyle headerStyle) {
        // GRID yields a GridModeFragment; any other mode yields a ListModeFragment.
        return (mode == BrowseModel.GRID ? GridModeFragment.newInstance(headerStyle) : ListModeFragment.newInstance(headerStyle));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state exists only when the fragment is recreated; on first creation the position
        // stays 0.
        if (savedInstanceState != null) {
            scrollViewFirstPos = savedInstanceState.getInt(SCROLL_VIEW_POS, 0);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Goes to previous position.
        AbsListView scrollableView = getScrollableView();
        if (scrollableView != null) {
            // Zero offset and zero duration, so the saved position lands at the top edge straight
            // away.
            scrollableView.smoothScrollToPositionFromTop(scrollViewFirstPos, 0, 0);
            if (listAdapter != null) {
                // Makes the view rebuild its children from the adapter after the restore.
                listAdapter.notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getScrollableView must return a view by the time state is saved, since its result is
        // used without a check.
        outState.putInt(SCROLL_VIEW_POS, getScrollableView().getFirstVisiblePosition());
    }

    /**
     * Creates browsing fragment displaying search result (list or gird).
     */
    public static BrowsingFragment createSearchBrowsingFragment(BrowseModel browseModel, boolean isFoldersView) {
        // Any mode other than GRID gives the list variant; the folders flag is passed through
        // unchanged.
        return browseModel == BrowseModel.GRID ? SearchBrowsingGridFragment.newInstance(isFoldersView) :
                SearchBrowsingListFragment.newInstance(isFoldersView);
    }

    /**
     * A new adapter counts as loaded data, so the spinner stops at once; subclasses override this
     * to also attach the adapter to their view.
     */
    public void setListAdapter(BaseAdapter listAdapter) {
        this.listAdapter = listAdapter;
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false); // stop refreshing
        }
    }

    public void setBackgroundImage(Bitmap backgroundImage) {
        // A null bitmap or a missing view leaves the background as it was.
        if (backgroundImage != null && backgroundView != null) {
            backgroundView.setImageBitmap(backgroundImage);
            backgroundView.setVisibility(View.VISIBLE);
        }
    }

    public void setBackgroundImage(int backgroundImageId) {
        // Resource id 0 is treated as no image.
        if (backgroundImageId != 0 && backgroundView != null) {
            backgroundView.setImageResource(backgroundImageId);
            backgroundView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * May be called before the view exists, from setTitle, so implementations must cope with
     * missing views.
     */
    protected abstract void applyTitle(CharSequence title, CharSequence subtitle);

    public abstract void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener);

    @Override
    public final void setTitle(CharSequence title, CharSequence subtitle, ZenveriaBrowsingActivity activity) {
        this.title = title;
        this.subtitle = subtitle;
        applyTitle(title, subtitle);
    }

    /**
     * Duplicates are not filtered, so a listener added twice runs twice.
     */
    public void addCreateViewListener(CreateViewListener listener) {
        if (this.createViewListeners == null) {
            this.createViewListeners = new ArrayList<CreateViewListener>(4);
        }
        this.createViewListeners.add(listener);
    }

    public abstract AbsListView getScrollableView();

    protected void fireOnCreateView(View view, Bundle savedInstanceState) {
        // The stored title is applied before the listeners run, so the header views built by the
        // subclass show the latest title.
        applyTitle(title, subtitle);
        if (createViewListeners != null && !createViewListeners.isEmpty()) {
            for (CreateViewListener l : createViewListeners) {
                l.onCreateView(view, savedInstanceState);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain swipe_container, because the result is used in both branches
        // without a null check.
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        final Activity activity = getActivity();
        if (activity instanceof SwipeRefreshLayout.OnRefreshListener) {
            int swipeOffsetTop = 0;
            TypedValue typedValue = new TypedValue();
            // resolveAttribute returns false when the theme has no action bar size, and the offset
            // then stays 0; for example, 56dp at density 3.0 resolves to 168 px.
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                swipeOffsetTop = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            }
            // The spinner starts at the action bar height and ends at twice that (168 px to 336 px
            // in the example), so it appears below the bar.
            swipeLayout.setProgressViewOffset(false, swipeOffsetTop, swipeOffsetTop * 2);
            swipeLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) activity);
            swipeLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_blue_bright,
                    android.R.color.holo_blue_light, android.R.color.holo_blue_bright);
            // No adapter yet means data is still loading, so the spinner is shown until
            // setListAdapter or stopRefreshing ends it.
            if (listAdapter == null) {
                swipeLayout.setRefreshing(true);
            }
        } else {
            // Without a refresh listener on the activity, the pull gesture is switched off.
            swipeLayout.setEnabled(false);
        }
    }

    public void stopRefreshing() {
        if (swipeLayout != null) {
            // Hides the spinner after REFRESHING_TIME (one second) rather than at once, unlike
            // setListAdapter.
            swipeLayout.postDelayed(() -> swipeLayout.setRefreshing(false), REFRESHING_TIME);
        }
    }

    /**
     * Subclasses build the task that loads a banner into their header view.
     */
    public abstract AsyncTask<Void, Void, DrawableManager.BannerResult> createBannerLoadingTask(DrawableManager.SetBannerCall setBannerCall);
}
