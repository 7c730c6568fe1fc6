package com.zenveria.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.zenveria.android.ui.adapter.HeaderViewGridAdapter;

/**
 * Grid of the browsing screens that can show a header (banner or toolbar placeholder) across
 * its whole width above the items. The header takes the first row; {@link #getPositionInAdapter}
 * turns grid positions into positions of the items adapter.
 */
public class BrowseGridView extends GridView {

    /** columns asked for (AUTO_FIT or a count); set from the super constructor, so no initializer */
    private int requestedColumns;
    /** columns the header adapter was built for */
    private int headerColumns;
    private View headerView;
    private FullWidthLayout headerContainer;
    private ListAdapter itemsAdapter;
    private HeaderViewGridAdapter headerAdapter;

    public BrowseGridView(Context context) {
        super(context);
    }

    public BrowseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowseGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setNumColumns(int numColumns) {
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
        if (headerView != null && itemsAdapter != null) {
            wrapAdapter();
        }
    }

    /**
     * Shows the view across the grid's width above the items, or no header if null.
     */
    public void setHeaderView(View header) {
        headerView = header;
        if (header != null) {
            headerContainer = new FullWidthLayout(getContext());
            headerContainer.addView(header, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            headerContainer = null;
        }
        if (itemsAdapter != null) {
            setAdapter(itemsAdapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        itemsAdapter = adapter;
        if (headerView != null && adapter != null) {
            wrapAdapter();
        } else {
            headerAdapter = null;
            super.setAdapter(adapter);
        }
    }

    private void wrapAdapter() {
        int columns = getColumns();
        headerColumns = columns;
        headerAdapter = new HeaderViewGridAdapter(itemsAdapter, columns);
        headerAdapter.setHeaderView(headerContainer);
        super.setAdapter(headerAdapter);
    }

    private int getColumns() {
        if (requestedColumns > 0) {
            return requestedColumns;
        }
        int measured = getNumColumns();
        return measured > 0 ? measured : 1;
    }

    /**
     * @param position position in the grid
     * @return the position in the items adapter, or a negative value for a cell of the header row
     */
    public int getPositionInAdapter(int position) {
        if (headerAdapter == null) {
            return position;
        }
        return position - headerAdapter.getItemPositionOffset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // with AUTO_FIT the column count is known only now: rebuild the header row if it changed
        if (headerAdapter != null && requestedColumns <= 0) {
            int columns = getNumColumns();
            if (columns > 0 && columns != headerColumns) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (headerAdapter != null && itemsAdapter != null) {
                            wrapAdapter();
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds the header: measures it at the grid's full inner width instead of one column's.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = BrowseGridView.this.getMeasuredWidth()
                    - BrowseGridView.this.getPaddingLeft() - BrowseGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
