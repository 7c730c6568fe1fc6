/*
 * Leaf of the query tree: each result() call scans the full element list and wraps every match
 * with weight 1, which Operation then sums across terms. The key itemType checks an element's
 * searchable types; any other key goes to the element's entity check with the criterion's
 * comparator.
 */
package com.zenveria.android.model.smart;

import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.utils.Set;

import java.util.List;

public class Value implements Node
{
    private final String key, value;
    private final Criterion criterion;
    private final List<AbstractElement> unfilteredElements;

    public Value(final String key,
                 final String value,
                 final Criterion criterion,
                 final List<AbstractElement> unfilteredElements)
    {
        this.key = key;
        this.value = value;
        this.criterion = criterion;
        this.unfilteredElements = unfilteredElements;
    }

    @Override public Set<AbstractElementWeighted> result()
    {
        Set<AbstractElementWeighted> result = new Set<AbstractElementWeighted>();
        // Case-sensitive key test; for itemType the criterion is not used.
        if (key.equals("itemType"))
        {
            filterByItemType(result);
        }
        else
        {
            filterByEntity(result);
        }
        return result;
    }

    private void filterByItemType(final Set<AbstractElementWeighted> result)
    {
        for (AbstractElement e : unfilteredElements)
        {
            // The value is lowercased, so 'Video' is looked up as 'video'.
            if (e.getSearchableTypes().contains(value.toLowerCase()))
            {
                result.add(new AbstractElementWeighted(e, 1));
            }
        }
    }

    private void filterByEntity(final Set<AbstractElementWeighted> result)
    {
        for (AbstractElement e : unfilteredElements)
        {
            // Elements whose parentSlug contains myitems are left out here, but not from itemType
            // matches.
            if (!e.parentSlug.contains("myitems") && e.containsEntity(key, value, criterion.getComparator()))
            {
                result.add(new AbstractElementWeighted(e, 1));
            }
        }
    }
}
