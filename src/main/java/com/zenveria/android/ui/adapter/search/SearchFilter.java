/*
 * Android Filter base for incremental search. A query shorter than two characters gives an empty
 * result, a fresh query goes to the subclass's retrieveSearchValues, and a query that extends the
 * last cached one is narrowed in memory instead. Narrowing ranks each item through PriorityArray
 * by where the query appears in its text fields, and returns at most MAX_RESULTS_COUNT items.
 * publishResults only tells the listener which trimmed query finished; it does not pass the
 * results along.
 */
package com.zenveria.android.ui.adapter.search;

import android.text.TextUtils;
import android.widget.Filter;

import com.zenveria.android.ui.binder.data.ContentData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class SearchFilter extends Filter {

    protected static final int MAX_RESULTS_COUNT = 100;

    protected SearchFilterListener filterListener;

    protected LastResult lastResult;

    public SearchFilter() {
    }

    public void setFilterListener(SearchFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (filterListener != null && constraint != null) {
            filterListener.onFilterResult(constraint.toString().trim());
        }
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String query = constraint.toString().toLowerCase(Locale.US).trim();

        FilterResults result = new FilterResults();

        if (TextUtils.isEmpty(query) || query.length() < 2) {
            result.values = Collections.emptyList();
            result.count = 0;
            return result;
        }

        List<? extends ContentData> values;
        // A query that starts with the cached query, such as "tas" after "ta", can only match a
        // subset of the cached list, so that list is filtered instead of retrieved again.
        if (lastResult == null || !query.startsWith(lastResult.query)) {
            values = retrieveSearchValues(query);
            // A list of exactly MAX_RESULTS_COUNT items is not cached, so a following longer query
            // is retrieved again rather than narrowed from it.
            if (values.size() != MAX_RESULTS_COUNT) {
                lastResult = new LastResult(values, query);
            }
        } else {
            if (query.equals(lastResult.query)) {
                values = lastResult.filteredResult;
            } else {
                // lastResult is not replaced here, so every further extension is still narrowed
                // from the list of the original query.
                values = getSearchValuesFromLastResult(query, lastResult.filteredResult);
            }
        }
        result.count = values.size();
        result.values = values;
        return result;
    }

    protected abstract List<? extends ContentData> retrieveSearchValues(String query);

    public static List<? extends ContentData> getSearchValuesFromLastResult(String query, List<? extends ContentData> list) {
        return doGetSearchValuesFromLastResult(query, list);
    }

    /**
     * Only bigString is lowercased, so toSearch must already be lower case, as performFiltering
     * supplies it. With toSearch "ta", "Tasks" matches at index 0 and is HIGHEST_PRIORITY, and "My
     * tasks" matches after a space and is MEDIUM_PRIORITY. "Metadata" matches at index 2 after the
     * letter 'e' and is LOW_PRIORITY. A null or empty text is IRRELEVANT. Only the first
     * occurrence is judged.
     */
    protected static SearchPriority getSearchPriority(String bigString, String toSearch) {
        if (TextUtils.isEmpty(bigString)) {
            return SearchPriority.IRRELEVANT;
        }
        bigString = bigString.toLowerCase(Locale.US);
        int index = bigString.indexOf(toSearch);
        if (index == 0) {
            return SearchPriority.HIGHEST_PRIORITY;
        }
        if (index > 0) {
            char symbolPrevious = bigString.charAt(index - 1);
            if (Character.isLetterOrDigit(symbolPrevious)) {
                return SearchPriority.LOW_PRIORITY;
            } else {
                return SearchPriority.MEDIUM_PRIORITY;
            }
        } else {
            return SearchPriority.IRRELEVANT;
        }
    }

    public void setLastSearchResult(String query, List<? extends ContentData> list) {
        lastResult = new LastResult(list, query);
    }

    protected static <T extends ContentData> List<? extends ContentData> doGetSearchValuesFromLastResult(String query, List<? extends ContentData> list) {
        PriorityArray priorityElements = new PriorityArray();

        Iterator<? extends ContentData> iterator = list.iterator();
        List<String> searchValues = new ArrayList<>();
        // The loop stops once more than MAX_RESULTS_COUNT items are gathered, so at most one extra
        // item is collected before merge trims to the cap.
        while (iterator.hasNext() && priorityElements.size() <= MAX_RESULTS_COUNT) {
            ContentData element = iterator.next();
            searchValues.clear();
            searchValues.add(element.getTitle());
            searchValues.add(element.getDescription());
            searchValues.add(element.getKeywords());
            searchValues.add(element.getStatusLabel());
            Map<String, String> metadata = element.getMetadata();
            if (metadata != null && !metadata.isEmpty()) {
                for (Map.Entry<String, String> entry : metadata.entrySet()) {
                    searchValues.add(entry.getKey());
                    searchValues.add(entry.getValue());
                }
            }
            // Fields are tried in the order title, description, keywords, status label, then
            // metadata keys and values. The element is filed once, under the priority of the first
            // field that matches at all, not the best one.
            for (String searchValue : searchValues) {
                if (putAccordingToPriority(element, priorityElements, getSearchPriority(searchValue, query))) {
                    break;
                }
            }
        }
        return priorityElements.merge();
    }

    private static boolean putAccordingToPriority(ContentData element, PriorityArray priorityElements, SearchPriority priority) {
        if (priority != SearchPriority.IRRELEVANT) {
            priorityElements.add(priority, element);
            return true;
        }
        return false;
    }

    protected static final class LastResult {
        private final List<? extends ContentData> filteredResult;
        private final String query;

        LastResult(List<? extends ContentData> filteredResult, String query) {
            this.filteredResult = filteredResult;
            this.query = query;
        }
    }

    public interface SearchFilterListener {
        void onFilterResult(String query);
    }
}
