/*
 * Builds two fixed pages, each a vertical EmptyRecyclerView paired with its own empty-state view.
 * Both are inflated once when the adapter is created and reused every time the pager attaches
 * them. Callers push data into each tab through its setter, which creates a CollectionsAdapter on
 * the first call and updates that adapter afterwards. Those adapters report taps back to this
 * class, which clears selection in both tabs before forwarding the choice to the outer listener.
 * selectCollection checks the first tab, then the second, and returns the index of the tab that
 * accepted the collection.
 */
package com.zenveria.android.ui.adapter.collections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.PagerAdapter
import com.zenveria.android.R
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.ui.listener.SelectCollectionListener
import com.zenveria.android.ui.widget.EmptyRecyclerView

/**
 * This pager adapter is used to display collections in two separate tabs:
 * My Collections and Shared Collections.
 */
class CollectionListsPagerAdapter(
        val context: Context,
        val listener: SelectCollectionListener,
        private val selectable: Boolean = false
) : PagerAdapter(),
        SelectCollectionListener {

    /**
     * The tab layouts are inflated without a parent because the pager attaches them later, in
     * instantiateItem.
     */
    private val inflater = LayoutInflater.from(context)
    private val myCollectionsTabLayout =
            inflater.inflate(R.layout.my_collections_tab_layout, null, false)
    private val sharedCollectionsTabLayout =
            inflater.inflate(R.layout.shared_collections_tab_layout, null, false)

    private val titles = arrayOf(
            context.getString(R.string.user_collections),
            context.getString(R.string.shared_with_me_collections)
    )

    private val myCollectionsRecyclerView: EmptyRecyclerView =
            myCollectionsTabLayout.findViewById(R.id.my_collections_tab_recyclerview)
    private val sharedCollectionsRecyclerView: EmptyRecyclerView =
            sharedCollectionsTabLayout.findViewById(R.id.shared_collections_tab_recyclerview)

    /**
     * These stay null until the first matching setter call. onSelectCollection and
     * selectCollection use safe calls so they still work before any data arrives.
     */
    private var myCollectionsAdapter: CollectionsAdapter? = null
    private var sharedCollectionsAdapter: CollectionsAdapter? = null

    init {
        myCollectionsRecyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val myCollectionsEmptyLayout =
                myCollectionsTabLayout.findViewById<View>(R.id.my_collections_tab_empty_view)
        myCollectionsRecyclerView.setEmptyView(myCollectionsEmptyLayout)

        sharedCollectionsRecyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val sharedCollectionsEmptyLayout =
                sharedCollectionsTabLayout.findViewById<View>(R.id.shared_collections_tab_empty_view)
        sharedCollectionsRecyclerView.setEmptyView(sharedCollectionsEmptyLayout)
    }

    /**
     * instantiateItem returns the page view itself as the key, so an equality check is enough
     * here.
     */
    override fun isViewFromObject(view: View, theObject: Any): Boolean {
        return view == theObject
    }

    /**
     * The same view instances are returned each time. destroyItem only detaches them, so they can
     * be added again without a parent conflict.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = when (position) {
            0 -> {
                myCollectionsTabLayout
            }
            1 -> {
                sharedCollectionsTabLayout
            }
            else -> {
                throw ArrayIndexOutOfBoundsException(
                        "CollectionListsPagerAdapter should have $count elements!"
                )
            }
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, theObject: Any) {
        container.removeView(theObject as View)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    /**
     * Both tab adapters are told to clear their selection before the outer listener learns of the
     * new choice.
     */
    override fun onSelectCollection(collection: MediaCollection) {
        myCollectionsAdapter?.clearSelected()
        sharedCollectionsAdapter?.clearSelected()

        listener.onSelectCollection(collection)
    }

    /**
     * On the first call, the new adapter receives this class as its listener, so its taps pass
     * through onSelectCollection. Later calls reuse that adapter and only replace its data.
     */
    fun setMyCollectionsData(collections: List<MediaCollection>) {
        myCollectionsAdapter?.let {
            it.setAdapterData(collections)
        } ?: run {
            myCollectionsAdapter = CollectionsAdapter(context, collections, this, selectable)
            myCollectionsRecyclerView.adapter = myCollectionsAdapter
        }
    }

    fun setSharedCollectionsData(collections: List<MediaCollection>) {
        sharedCollectionsAdapter?.let {
            it.setAdapterData(collections)
        } ?: run {
            sharedCollectionsAdapter = CollectionsAdapter(context, collections, this, selectable)
            sharedCollectionsRecyclerView.adapter = sharedCollectionsAdapter
        }
    }

    /**
     * Each branch matches only a Boolean true, so a missing adapter (null) or a false result falls
     * through. The second tab is tried only when the first does not accept. For example, a
     * collection present only in the shared tab gives false or null, then true, and returns 1.
     */
    fun selectCollection(collection: MediaCollection): Int? {
        return when (true) {
            myCollectionsAdapter?.selectCollection(collection) -> 0
            sharedCollectionsAdapter?.selectCollection(collection) -> 1
            else -> null // The collection is not present in these tabs
        }
    }

    /**
     * The count must match the cases in instantiateItem and the size of titles. Any other position
     * throws there.
     */
    override fun getCount(): Int {
        return 2
    }

}
