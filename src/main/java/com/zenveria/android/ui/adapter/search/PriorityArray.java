/*
 * Collects search hits in three buckets keyed by the SearchPriority values 0, 1 and 2. It then
 * flattens them into one list, ordered by bucket and by title inside each bucket, and capped at
 * MAX_RESULTS_COUNT.
 */
package com.zenveria.android.ui.adapter.search;

import android.util.SparseArray;

import com.zenveria.android.ui.binder.data.ContentData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class PriorityArray {

    private static final int MAX_RESULTS_COUNT = 100;

    SparseArray<List<ContentData>> array ;

    private final Comparator<ContentData> comparator = new Comparator<ContentData>() {
        @Override
        public int compare(ContentData lhs, ContentData rhs) {
            return lhs.getTitle().compareTo(rhs.getTitle());
        }
    };

    public PriorityArray() {
        array = new SparseArray<List<ContentData>>();
        array.put(SearchPriority.HIGHEST_PRIORITY.value(), new ArrayList<ContentData>());
        array.put(SearchPriority.MEDIUM_PRIORITY.value(), new ArrayList<ContentData>());
        array.put(SearchPriority.LOW_PRIORITY.value(), new ArrayList<ContentData>());
    }

    public List<ContentData> get(SearchPriority priority) {
        return array.get(priority.value());
    }

    /**
     * The priority must be one of the three ranked ones. IRRELEVANT (-1) has no bucket, so get
     * returns null for it.
     */
    public void add(SearchPriority priority, ContentData elem) {
        get(priority).add(elem);
    }

    public int size() {
        return array.get(0).size() + array.get(1).size() + array.get(2).size();
    }

    /**
     * Buckets are sorted in place and appended in priority order. Once the total passes the cap,
     * the list is cut and the lower buckets are skipped. For example, 60 highest and 50 medium
     * hits give 110 after the second bucket, so the result is their first 100 and no low hits
     * appear.
     */
    public List<ContentData> merge() {
        List<ContentData> result = new LinkedList<>();
        for(int i = 0; i < 3; i++) {
            List<ContentData> list = array.get(i);
            Collections.sort(list, comparator);
            result.addAll(list);
            if (result.size() > MAX_RESULTS_COUNT) {
                result = result.subList(0, MAX_RESULTS_COUNT);
                break;
            }
        }
        return result;
    }

    public void addAll(SearchPriority priority, Collection<ContentData> elems) {
        array.get(priority.value()).addAll(elems);
    }
}
