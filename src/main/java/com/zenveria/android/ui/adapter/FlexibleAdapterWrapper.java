/*
 * Appends getFooterCount footer rows after a wrapped ListAdapter. Positions below the wrapped
 * count go to the wrapped adapter; later ones go to getFooterView with the position counted from
 * the first footer. Change and invalidation events from the wrapped adapter are passed on as this
 * adapter's own. Footers have a null item and id 0, are disabled, and use view type 0.
 */
package com.zenveria.android.ui.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public abstract class FlexibleAdapterWrapper extends BaseAdapter
        implements WrapperListAdapter {

    private final ListAdapter adapter;

    public FlexibleAdapterWrapper(ListAdapter adapter) {
        this.adapter = adapter;

        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public Object getItem(int position) {
        return position < adapter.getCount() ? adapter.getItem(position) : null;
    }

    @Override
    public int getCount() {
        return adapter.getCount() + getFooterCount();
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount() + getFooterViewTypeCount();
    }

    /**
     * Wrapped types shift up by the footer type count: wrapped types 0..2 become 1..3 and footers
     * use 0, matching a getViewTypeCount of 4.
     */
    @Override
    public int getItemViewType(int position) {
        int wrappedCount = adapter.getCount();
        if (position < wrappedCount) {
            return adapter.getItemViewType(position) + getFooterViewTypeCount();
        } else {
            return getFooterItemViewType(position - wrappedCount);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Any footer makes this report false, since footers are never enabled.
        return hasAdditionalItems() ? false : adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return position < adapter.getCount() ? adapter.isEnabled(position) : false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int wrappedCount = adapter.getCount();
        if (position < wrappedCount) {
            return adapter.getView(position, convertView, parent);
        } else {
            // With 10 wrapped items, position 11 is footer 1.
            return getFooterView(position - wrappedCount, convertView, parent);
        }
    }

    @Override
    public long getItemId(int position) {
        return (position < adapter.getCount()) ? adapter.getItemId(position) : 0;
    }

    private boolean hasAdditionalItems() {
        return getFooterCount() > 0;
    }

    public abstract int getFooterCount();

    public static int getFooterViewTypeCount() {
        return 1;
    }

    public static int getFooterItemViewType(int position) {
        return 0;
    }

    public abstract View getFooterView(int position, View convertView, ViewGroup parent);

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

}
