/*
 * FilteredData pairs the list of content items left after filtering with the count of items that
 * were removed.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.ui.binder.data.ContentData;

import java.util.Collections;
import java.util.List;

public class FilteredData {

    /**
     * Shared empty result; Collections.emptyList is immutable, so callers must not add to EMPTY's
     * list.
     */
    public static final FilteredData EMPTY = new FilteredData(Collections.<ContentData>emptyList(), 0);

    private final List<ContentData> elements;
    private final int filteredOutCount;

    public FilteredData(List<ContentData> elements, int filteredOutCount) {
        // The list is stored as given, with no copy.
        this.elements = elements;
        this.filteredOutCount = filteredOutCount;
    }

    public List<ContentData> getVisibleElements() {
        return elements;
    }

    public int getFilteredOutElementCount() {
        return filteredOutCount;
    }

}
