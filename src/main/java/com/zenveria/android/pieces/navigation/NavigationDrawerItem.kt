/*
 * Describes one navigation drawer row: type holds a layout resource id that picks a divider, item
 * or label view, and target holds one of the string keys below.
 */
package com.zenveria.android.pieces.navigation

import com.zenveria.android.R

class NavigationDrawerItem @JvmOverloads constructor(var type: Int, var title: String? = null, var target: String? = null, var iconId: Int = 0) {
    companion object {
        /**
         * Type values are layout ids, so the id itself selects the view the row uses.
         */
        @JvmField val TYPE_DIVIDER = R.layout.navigation_item_divider_view
        @JvmField val TYPE_ITEM = R.layout.navigation_drawer_item_view
        @JvmField val TYPE_LABEL = R.layout.navigation_drawer_label_view

        const val TARGET_LOG_IN = "log_in"
        const val TARGET_LOG_OUT = "log_out"
        const val TARGET_MY_COLLECTIONS = "my_collections"
        const val TARGET_NEW_COLLECTION = "new_collection"
        const val TARGET_WORKSPACES = "workspaces"
        const val TARGET_EXIT = "exit"
        const val TARGET_SETTINGS = "settings"
    }
}
