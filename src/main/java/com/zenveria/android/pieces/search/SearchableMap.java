package com.zenveria.android.pieces.search;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Map of custom metadata (fields or an object's properties) whose values can be searched.
 */
public class SearchableMap<K, V> extends LinkedHashMap<K, V> implements SearchableValue {

    /**
     * @return the values of this map as strings; searchable values are expanded into their own values
     */
    @Override
    public List<String> getSearchValues() {
        final List<String> values = new ArrayList<String>(size());
        for (V value : values()) {
            if (value instanceof SearchableValue) {
                values.addAll(((SearchableValue) value).getSearchValues());
            } else if (value != null) {
                values.add(value.toString());
            }
        }
        return values;
    }
}
