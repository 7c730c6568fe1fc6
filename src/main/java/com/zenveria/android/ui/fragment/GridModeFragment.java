/*
 * Grid version of the browsing fragment, built on a BrowseGridView. Each factory creates its own
 * arguments bundle, so an instance gets either a column count or a header style, not both. The
 * header style selects a banner or a toolbar placeholder as the grid header. Grid positions count
 * the header, so click and context-menu positions are mapped through getPositionInAdapter, and
 * negative results are ignored. The title is written into the banner's two texts when a banner
 * exists.
 */
package com.zenveria.android.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.R;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.binder.AbandonableViewMediator;
import com.zenveria.android.ui.widget.BrowseGridView;

public class GridModeFragment extends BrowsingFragment {

    /**
     * Extra constant for passing number of columns for grid view.
     */
    private static final String EXTRA_NUMBER_OF_COLUMNS = "zenveria:numberOfColumns";

    /**
     * Set only for the BANNER style; otherwise null, so applyTitle skips and
     * createBannerLoadingTask cannot be used.
     */
    private View bannerLayout;

    private BrowseGridView gridView;

    /**
     * Wrapped listener kept so it can be attached again whenever the grid view is recreated.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public static GridModeFragment newInstance(int columnsNumber) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_NUMBER_OF_COLUMNS, columnsNumber);
        GridModeFragment f = new GridModeFragment();
        f.setArguments(args);
        return f;
    }

    public static GridModeFragment newInstance(HeaderStyle headerStyle) {
        GridModeFragment f = new GridModeFragment();
        Bundle args = new Bundle();
        args.putSerializable(HEADER_STYLE, headerStyle);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        HeaderStyle headerStyle = null;
        if (getArguments() != null) {
            headerStyle = (HeaderStyle) getArguments().getSerializable(HEADER_STYLE);
        }

        // Inflated with no parent, so no layout parameters are generated for the root here; the
        // returned view is attached by the fragment machinery.
        View view = inflater.inflate(R.layout.fragment_grid, null);

        gridView = (BrowseGridView) view.findViewById(R.id.grid);

        backgroundView = (ImageView) view.findViewById(R.id.background);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // -1 marks an absent key; only a positive value, such as 3 for three columns,
            // overrides the layout's column count.
            int numColumns = arguments.getInt(EXTRA_NUMBER_OF_COLUMNS, -1);
            if (numColumns > 0)
                gridView.setNumColumns(numColumns);
        }

        if (headerStyle != null) {

            // EMPTY has no case here, and a null style skips the switch, so neither gets a header.
            switch (headerStyle) {
                case BANNER:
                    bannerLayout = inflater.inflate(R.layout.banner, null);
                    gridView.setHeaderView(bannerLayout);
                    break;
                case PADDING:
                    View placeholder = inflater.inflate(R.layout.toolbar_placeholder, null);
                    gridView.setHeaderView(placeholder);
                    break;
            }

        }

        // An adapter set before the view existed is attached now.
        if (listAdapter != null)
            gridView.setAdapter(listAdapter);

        if (itemClickListener != null) {
            gridView.setOnItemClickListener(itemClickListener);
        }

        // Shared listener from AbandonableViewMediator, called as grid cells are recycled.
        gridView.setRecyclerListener(AbandonableViewMediator.RECYCLER_LISTENER);

        // Called after the header is built, so the reapplied title reaches the banner texts.
        fireOnCreateView(view, savedInstanceState);

        registerForContextMenu(gridView);

        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu position counts header cells; it is mapped to an adapter index, and a negative
        // index means no item, so no menu is built.
        int index = gridView.getPositionInAdapter(info.position);
        if (index >= 0) {
            info.position = index;
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public void setListAdapter(BaseAdapter listAdapter) {
        super.setListAdapter(listAdapter);
        if (gridView != null) {
            // If the view already exists the adapter is attached at once; otherwise onCreateView
            // attaches it.
            gridView.setAdapter(listAdapter);

        }
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener itemClickListener) {
        // Wraps the caller's listener so it receives the adapter index, not the grid position;
        // clicks on positions that map below 0 are dropped.
        this.itemClickListener = (parent1, view, position, id) -> {
            int index = gridView.getPositionInAdapter(position);
            if (index >= 0) {
                itemClickListener.onItemClick(parent1, view, index, id);
            }
        };
        if (gridView != null) {
            gridView.setOnItemClickListener(this.itemClickListener);
        }
    }

    @Override
    public AsyncTask<Void, Void, DrawableManager.BannerResult> createBannerLoadingTask(DrawableManager.SetBannerCall setBannerCall) {
        // Valid only with a BANNER header, since bannerLayout is used without a check.
        View bannerView = bannerLayout.findViewById(R.id.banner);
        ImageView imageView = (ImageView) bannerView.findViewById(R.id.banner_image);
        setBannerCall.setVisibleAfter(true);
        return drawableManager.setBanner(bannerView, imageView, setBannerCall);
    }

    @Override
    protected void applyTitle(CharSequence title, CharSequence subtitle) {
        // With no banner, because of another style or no view yet, the call does nothing; the base
        // class applies the stored title again through fireOnCreateView.
        if (bannerLayout != null) {
            View banner = bannerLayout.findViewById(R.id.banner);
            TextView text1 = (TextView) banner.findViewById(R.id.banner_text1);
            TextView text2 = (TextView) banner.findViewById(R.id.banner_text2);
            text1.setText(title);
            text2.setText(subtitle);
        }
    }

    @Override
    public AbsListView getScrollableView() {
        // Null until onCreateView has run.
        return gridView;
    }
}
