/*
 * Extends the plain text search with a first attempt at smart content. The query is passed
 * together with the last active context id from the injected settings manager. Only when that
 * yields no elements does SearchFilter's cached, ranked text search run. Matching elements are
 * converted to ContentData before being returned.
 */
package com.zenveria.android.ui.adapter.search;

import android.widget.Filter;

import com.zenveria.android.Zenveria;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.provider.SmartContentProvider;
import com.zenveria.android.ui.binder.data.ContentData;

import java.util.List;

import javax.inject.Inject;

public abstract class AdvancedSearchFilter extends SearchFilter {

    @Inject
    transient ISettingsManager settingsManager;

    public AdvancedSearchFilter() {
        super();
        // Injection happens in the constructor, so settingsManager is set before any filtering can
        // call it.
        Zenveria.getComponent().inject(this);
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
        List<AbstractElement> elements = new SmartContentProvider().getSmartContentIfValidExpression(constraint.toString(), settingsManager.getLastActiveContextId());
        if (elements.isEmpty()) {
            return super.performFiltering(constraint);
        }

        Filter.FilterResults result = new Filter.FilterResults();
        result.count = elements.size();
        result.values = ContentData.convertElementList(elements);
        return result;
    }
}
