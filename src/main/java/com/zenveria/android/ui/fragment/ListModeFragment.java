/*
 * Shows a browsing screen as a ListView, optionally topped by a non-selectable header chosen by
 * the header style in the fragment arguments: a banner that carries a title, subtitle and image,
 * or a toolbar-sized placeholder. The adapter and item click listener may be set before or after
 * the view exists; they are kept in fields and applied in onCreateView, or pushed straight to the
 * list once it exists. Headers take the first list positions, so clicks and context menus are
 * shifted back by the header count, giving callers adapter positions.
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
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.binder.AbandonableViewMediator;

public class ListModeFragment extends BrowsingFragment {
    private ListView listView;
    private View bannerLayout;

    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Stores the header style in the arguments bundle so that onCreateView can read it back.
     */
    public static ListModeFragment newInstance(final HeaderStyle headerStyle) {
        final ListModeFragment fragment = new ListModeFragment();
        Zenveria.getComponent().inject(fragment);
        final Bundle args = new Bundle();
        args.putSerializable("headerStyle", headerStyle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A missing argument leaves the style null, which adds no header.
        HeaderStyle headerStyle = null;
        if (getArguments() != null) {
            headerStyle = (HeaderStyle) getArguments().getSerializable("headerStyle");
        }

        final View view = inflater.inflate(R.layout.fragment_list, null);

        listView   = (ListView) view.findViewById(R.id.list);
        backgroundView = (ImageView) view.findViewById(R.id.background);

        if (headerStyle != null) {
            switch (headerStyle) {
            case BANNER:
                bannerLayout = inflater.inflate(R.layout.banner, null);
                // Passing false as isSelectable keeps the header from acting as a clickable row.
                listView.addHeaderView(bannerLayout, null, false);
                break;
            case PADDING:
                listView.addHeaderView(inflater.inflate(R.layout.toolbar_placeholder, null), null, false);
                break;
            default:
                // no header for other styles
                break;
            }
        }
        if (listAdapter != null) {
            listView.setAdapter(listAdapter);
        }
        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        }

        listView.setRecyclerListener(AbandonableViewMediator.RECYCLER_LISTENER);

        fireOnCreateView(view, savedInstanceState);

        registerForContextMenu(listView);

        return view;
    }

    @Override
    public void setListAdapter(BaseAdapter listAdapter) {
        super.setListAdapter(listAdapter);
        if (listView != null) {
            // list view already created, just update the adapter
            listView.setAdapter(listAdapter);
        }
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        // The header count is read at click time. With one banner header, tapping the first data
        // row arrives as position 1 and reaches the caller as 0.
        itemClickListener = (parent, view, position, id) -> {
            // shift the position so that header views are not counted
            listener.onItemClick(parent, view, position - listView.getHeaderViewsCount(), id);
        };
        if (listView != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        ((AdapterView.AdapterContextMenuInfo) menuInfo).position -= listView.getHeaderViewsCount();
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public AsyncTask<Void, Void, DrawableManager.BannerResult> createBannerLoadingTask(final DrawableManager.SetBannerCall call) {
        // Needs bannerLayout, which is set only for the BANNER style once onCreateView has run.
        final View banner = bannerLayout.findViewById(R.id.banner);
        final ImageView bannerImage = (ImageView) banner.findViewById(R.id.banner_image);
        call.setVisibleAfter(true);
        return drawableManager.setBanner(banner, bannerImage, call);
    }

    @Override
    protected void applyTitle(final CharSequence title, final CharSequence subtitle) {
        // Styles other than BANNER have nowhere to show the title, so it is dropped.
        if (bannerLayout != null) {
            final View banner = bannerLayout.findViewById(R.id.banner);
            ((TextView) banner.findViewById(R.id.banner_text1)).setText(title);
            ((TextView) banner.findViewById(R.id.banner_text2)).setText(subtitle);
        }
    }

    @Override
    public AbsListView getScrollableView() {
        // Stays null until onCreateView has run.
        return listView;
    }
}
