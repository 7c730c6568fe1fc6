/*
 * Supplies the two tabs shown for a single MediaCollection: page 0 shows its items and page 1
 * shows its shares, each built from the same collection. The titles are read from string resources
 * once, at construction.
 */
package com.zenveria.android.ui.adapter.collections

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zenveria.android.R
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.ui.fragment.collections.CollectionTabItemsFragment
import com.zenveria.android.ui.fragment.collections.CollectionTabSharesFragment

/**
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the resumed
 * state, and neighbouring pages stay started.
 */
class CollectionHostPagerAdapter(
        val context: Context,
        val collection: MediaCollection,
        fm: FragmentManager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The order of the titles must match the positions in getItem, so index 0 titles the items tab
     * and index 1 titles the shares tab.
     */
    private val titles: Array<String> = arrayOf(
            context.getString(R.string.collection_tab_items_title),
            context.getString(R.string.collection_tab_shares_title)
    )

    override fun getItem(position: Int): Fragment {
        return when(position) {
            0 -> {
                CollectionTabItemsFragment.newInstance(collection)
            }
            1 -> {
                CollectionTabSharesFragment.newInstance(collection)
            }
            else -> Fragment()
        }
    }

    /**
     * A position outside 0..1 throws from the array index, unlike getItem, which falls back to a
     * blank Fragment.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getCount(): Int {
        return 2
    }
}
