/*
 * Gives a list whose search terms flatten its elements: SearchableValue elements add their own
 * terms, and all others add their toString().
 */
package com.zenveria.android.pieces.search

class SearchableList<T> : ArrayList<T>(), SearchableValue {
    override val searchValues: List<String>
        get() {
            val values = ArrayList<String>()
            forEach { obj ->
                if (obj is SearchableValue) {
                    values.addAll(obj.searchValues)
                } else {
                    values.add(obj.toString())
                }
            }
            return values
        }
}
