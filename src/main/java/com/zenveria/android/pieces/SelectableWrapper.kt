package com.zenveria.android.pieces

/**
 * A simple class that holds a reference to any type and has an extra selected flag.
 */
class SelectableWrapper<T> (val item: T) {
    var selected = false
    companion object {
        /**
         * Keeps list order, and every wrapper starts unselected. An empty list gives an empty
         * list.
         */
        fun <T> fromList(list: List<T>): List<SelectableWrapper<T>> {
            val selectableItems = ArrayList<SelectableWrapper<T>>(list.size)
            list.forEach { item ->
                selectableItems.add(SelectableWrapper(item))
            }
            return selectableItems
        }
    }
}
