/*
 * Text search over full content from the database manager, plugged into AdvancedSearchFilter as
 * its retrieveSearchValues step. getFiltered lets callers run the whole chain synchronously, smart
 * content first and then the cached ranked search, and get the list back directly.
 */
package com.zenveria.android.ui.adapter.search;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.ui.binder.data.ContentData;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class InteractivesSearchFilter extends AdvancedSearchFilter {

    @Inject
    transient IDatabaseManager databaseManager;

    public InteractivesSearchFilter() {
        super();
        Zenveria.getComponent().inject(this);
    }

    public List<? extends ContentData> getFiltered(CharSequence query) {
        // super resolves to AdvancedSearchFilter.performFiltering, so the smart-content check
        // still runs first.
        FilterResults filterResults = super.performFiltering(query);
        return (List<? extends ContentData>) filterResults.values;
    }

    @Override
    protected List<? extends ContentData> retrieveSearchValues(String query)
    {
        List<? extends ContentData> temp = Collections.emptyList();
        // Any Throwable, errors included, is logged and turns into an empty list, so callers see
        // no matches rather than an exception.
        try {
            temp = databaseManager.getSearchFullContent(query, false);
        } catch (Throwable e) {
            Logger.getLogger().e(e);
        }
        return temp ;
    }
}
