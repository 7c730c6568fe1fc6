/*
 * Places one header view above a grid's items by reserving a full first row. With a header set,
 * the first numberOfColumns positions are header slots and every wrapped position is shifted by
 * that count. Slot 0 returns the header at the parent's width; the other slots return 1-pixel-wide
 * empty strut views as tall as the header, so the row keeps its height. Counts, items, ids, view
 * types and enabled state are translated by the offset, while observers, emptiness and stable ids
 * come straight from the wrapped adapter.
 */
package com.zenveria.android.ui.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public class HeaderViewGridAdapter implements WrapperListAdapter {

    private final ListAdapter adapter;
    private View headerView;
    private final int numberOfColumns;
    private int itemPositionOffset;

    public HeaderViewGridAdapter(ListAdapter adapter, int numberOfColumns) {
        this.adapter = adapter;
        this.numberOfColumns = numberOfColumns;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // With 3 columns and a header, the offset is 3, so position 3 maps to wrapped item 0;
        // passing null removes the header and the offset.
        this.itemPositionOffset = headerView != null ? numberOfColumns : 0;
    }

    public int getItemPositionOffset() {
        return itemPositionOffset;
    }

    @Override
    public int getCount() {
        return itemPositionOffset + adapter.getCount();
    }

    /**
     * Positions inside the header row give negative wrapped positions, so getItem and getItemId
     * expect item positions only.
     */
    @Override
    public Object getItem(int position) {
        return adapter.getItem(position - itemPositionOffset);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position - itemPositionOffset);
    }

    /**
     * Header slots report -2, the same type set in their layout params, which keeps them apart
     * from the wrapped adapter's non-negative types.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < itemPositionOffset) {
            return -2;
        } else {
            return adapter.getItemViewType(position - itemPositionOffset);
        }
    }

    private View[] strutViews;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < itemPositionOffset) {
            if (position == 0) {
                ViewGroup.LayoutParams headerParams = headerView.getLayoutParams();

                int width = parent.getWidth();
                if (headerParams == null) {
                    headerView.setLayoutParams(
                            new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, -2));
                } else {
                    headerView.setLayoutParams(
                            new AbsListView.LayoutParams(width, headerParams.height, -2));
                }

                return headerView;
            } else {
                // Strut height follows the header's measured height, with a minimum of 1 so an
                // unmeasured header still yields a usable row.
                int height = Math.max(1, headerView.getHeight());

                // Struts are created once and reused; index 0 stays empty because slot 0 is the
                // header. Layout params are replaced only when the height changed.
                if (strutViews == null) {
                    strutViews = new View[numberOfColumns];

                    for (int i = 1; i < numberOfColumns; ++i) {
                        strutViews[i] = new View(parent.getContext());
                    }
                }

                View strutView = strutViews[position];
                ViewGroup.LayoutParams strutParams = strutView.getLayoutParams();
                if (strutParams == null || strutParams.height != height) {
                    strutView.setLayoutParams(new AbsListView.LayoutParams(1, height, -2));
                }

                return strutView;
            }
        } else {
            return adapter.getView(position - itemPositionOffset, convertView, parent);
        }
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // The header row is never selectable.
        return headerView != null ? false : adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        if (position < itemPositionOffset) {
            return false;
        }

        return adapter.isEnabled(position - itemPositionOffset);
    }

    @Override
    public final ListAdapter getWrappedAdapter() {
        return adapter;
    }

    /**
     * Counts header views (1 or 0), not the number of slots the header row takes.
     */
    public int getHeadersCount() {
        return headerView != null ? 1 : 0;
    }

}
