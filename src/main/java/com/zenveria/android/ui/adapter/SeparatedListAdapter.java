/*
 * Joins several child adapters into one flat list, with a text header before each section. A
 * section is visible unless it was added with hideEmpty and its adapter is empty. Every
 * position-based method walks the sections in order, skips hidden ones, treats a relative position
 * of 0 as the header and shifts by one into the child adapter. View type numbers are the header's
 * 0 followed by a block per section, so child types never collide. Child change events reach this
 * adapter's observers through one shared observer.
 */
package com.zenveria.android.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenveria.android.R;

import java.util.ArrayList;
import java.util.List;

public class SeparatedListAdapter extends BaseAdapter {

    public static final int TYPE_SECTION_HEADER = 0;

    private final List<Section> sections = new ArrayList<Section>();
    private final LayoutInflater layoutInflater;

    /**
     * Registered on every child adapter in addSection, so a change in any section re-notifies this
     * adapter's own observers and the list recomputes positions.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public SeparatedListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void addSection(String section, BaseAdapter adapter) {
        addSection(section, adapter, false);
    }

    /**
     * Sections keep insertion order, which is their display order; with hideEmpty the header and
     * items both disappear while the child reports no items.
     */
    public void addSection(String section, BaseAdapter adapter, boolean hideEmpty) {
        adapter.registerDataSetObserver(dataSetObserver);
        sections.add(new Section(section, adapter, hideEmpty));
    }

    public static boolean areAllItemsSelectable() {
        return false;
    }

    private static boolean isSectionVisible(Section section) {
        return !section.hideTitleWhenEmpty || section.adapter.getCount() > 0;
    }

    /**
     * Converts a section index and an item index within it to a flat position. Example with a
     * visible section A of 3 items followed by B: (1, 0) passes A's header and items to reach 4,
     * adds B's header to reach 5, and returns 5. Section 0 is handled by comparing with
     * TYPE_SECTION_HEADER, whose value is 0, adding one only when the first section is visible; -1
     * comes back when the index is past the visible sections.
     */
    public int getItemPosition(int sectionPosition, int itemPosition) {
        if (sectionPosition == TYPE_SECTION_HEADER) {
            return (isSectionVisible(sections.get(0))) ? itemPosition + 1 : itemPosition;
        }
        int position = 0;
        int sectionCount = 0;
        for (Section section : sections) {
            if (!isSectionVisible(section)) {
                continue;             // skip sections which is not visible (hide empty).
            }
            position++;               // skip current header position.
            if (sectionCount == sectionPosition) {
                return position + itemPosition;
            }
            position += section.adapter.getCount();
            sectionCount++;
        }
        return -1;
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header.
        int total = 0;
        // Example: visible sections of 3 and 2 items give 4 + 3 = 7 rows.
        for (Section section : sections) {
            if (isSectionVisible(section)) {
                total += section.adapter.getCount() + 1;
            }
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one;
        // then total all sections.
        int total = 1;
        // Hidden sections are counted too, so the type numbering stays the same when a section
        // appears or hides.
        for (Section section : sections) {
            total += section.adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: if A has 3 items and 2 view types and position is 5, A spans 0 to 3, so
        // position becomes 1 and the offset 3; in B, 1 is B's first item, giving 3 plus B's type
        // for item 0. Positions past the end give -1.
        int typeOffset = TYPE_SECTION_HEADER + 1;   // add section header slot.
        for (Section section : sections) {
            if (isSectionVisible(section)) {
                int size = section.adapter.getCount() + 1;
                // check if position inside this section.
                if (position == TYPE_SECTION_HEADER) {
                    return TYPE_SECTION_HEADER;
                }
                if (position < size) {
                    return typeOffset + section.adapter.getItemViewType(position - 1);
                }
                // otherwise jump into the next section.
                position -= size;
            }
            // hidden sections still reserve their view types.
            typeOffset += section.adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Section section : sections) {
            if (!isSectionVisible(section)) {
                continue;           // skip sections which is not visible (hide empty).
            }

            // Headers can't be clicked; positions past the end fall through to true.
            if (position == TYPE_SECTION_HEADER) {
                return false;
            }

            int size = section.adapter.getCount() + 1;
            if (position < size) {
                return section.adapter.isEnabled(position - 1);
            }
            position -= size;
        }
        return true;
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections) {
            Adapter adapter = section.adapter;
            if (!isSectionVisible(section)) {
                continue;           // skip sections which is not visible (hide empty).
            }

            int size = adapter.getCount() + 1;
            // check if position inside this section
            if (position == TYPE_SECTION_HEADER) {
                // A header row's item is its title string.
                return section.title;
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }
            // otherwise jump into the next section
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Section section : sections) {
            Adapter adapter = section.adapter;
            if (!isSectionVisible(section)) {
                continue;           // skip sections which is not visible (hide empty).
            }

            int size = adapter.getCount() + 1;
            // check if position inside this section.
            if (position == TYPE_SECTION_HEADER) {
                // A recycled view here comes from another header row, because the list recycles
                // views only among rows of the same view type, so it can be cast to TextView and
                // given the new title.
                TextView headerView = (TextView) (convertView == null ? layoutInflater.inflate(R.layout.list_header, parent, false) : convertView);
                headerView.setText(section.title);
                return headerView;
            }
            if (position < size) {
                // The child gets convertView as is, since its own block of view types keeps
                // recycled views matched to its rows.
                return adapter.getView(position - 1, convertView, parent);
            }
            // otherwise jump into the next section.
            position -= size;
        }
        return null;
    }

    private static class Section {

        final String title;
        final BaseAdapter adapter;
        final boolean hideTitleWhenEmpty;

        public Section(String title, BaseAdapter adapter, boolean hideTitleWhenEmpty) {
            this.title = title;
            this.adapter = adapter;
            this.hideTitleWhenEmpty = hideTitleWhenEmpty;
        }
    }

}
