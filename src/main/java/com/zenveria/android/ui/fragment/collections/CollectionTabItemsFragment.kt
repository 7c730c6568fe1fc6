/*
 * Shows the items of one media collection as a list and gives each item a popup menu. The
 * collection passed to newInstance is stored in the arguments and read back when the lazily built
 * CollectionHostViewModel is first created, scoped to the parent fragment when there is one. An
 * activity-scoped MyCollectionsViewModel receives item selection and download-state changes.
 * onCreateView inflates the layout, binds and configures the views, then observes the host view
 * model's item list and collection. Which menu entries appear depends on whether the collection is
 * shared in and on the item's download state.
 */
package com.zenveria.android.ui.fragment.collections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.zenveria.android.R
import com.zenveria.android.enums.DownloadState
import com.zenveria.android.model.ItemId
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.model.collections.SharedInMediaCollection
import com.zenveria.android.pieces.MediaItem
import com.zenveria.android.ui.adapter.collections.CollectionItemsAdapter
import com.zenveria.android.ui.dialog.ChooseCollectionDialogFragment
import com.zenveria.android.ui.listener.AddItemToCollectionListener
import com.zenveria.android.ui.listener.OpenCollectionItemPopupMenuListener
import com.zenveria.android.ui.listener.SelectCollectionItemListener
import com.zenveria.android.ui.widget.EmptyRecyclerView
import com.zenveria.android.utils.MediaUtils
import com.zenveria.android.viewmodel.CollectionHostViewModel
import com.zenveria.android.viewmodel.MyCollectionsViewModel

import kotlin.properties.Delegates

class CollectionTabItemsFragment : Fragment(),
    SelectCollectionItemListener,
    OpenCollectionItemPopupMenuListener,
    AddItemToCollectionListener {

    /**
     * Assigned in onCreate from the activity's ViewModelProvider, so fragments in the same
     * activity get the same instance; the notNull delegate throws if this is read before onCreate.
     */
    internal var parentViewModel: MyCollectionsViewModel by Delegates.notNull()
    /**
     * Evaluates to null when the fragment has no activity, which is why every use goes through ?.
     * calls. With parentFragment as the owner, sibling fragments under one parent get the same
     * CollectionHostViewModel. The factory runs only when that store has no instance yet, so only
     * the first fragment's argument seeds it.
     */
    private val viewModel by lazy {
        activity?.application?.let { app ->
            ViewModelProvider(
                parentFragment ?: this,
                object : ViewModelProvider.Factory {
                    // The unchecked cast holds only because CollectionHostViewModel is the only
                    // class requested from this provider.
                    public override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        return CollectionHostViewModel(
                            app,
                            arguments!!.getSerializable(EXTRA_SELECTED_COLLECTION)
                                    as MediaCollection
                        ) as T
                    }
                })
                .get(CollectionHostViewModel::class.java)
        }
    }

    internal var recyclerView: EmptyRecyclerView? = null
    private var emptyView: View? = null
    /**
     * The header views are internal so SharedCollectionMessageToggle can change them through the
     * observer's fragment reference.
     */
    internal var sharedHeaderLayout: RelativeLayout? = null
    internal var sharedHeaderFromTextView: TextView? = null
    internal var sharedHeaderMessageButton: Button? = null
    internal var sharedHeaderMessageTextView: TextView? = null

    private var adapter: CollectionItemsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentViewModel = ViewModelProvider(requireActivity()).get(MyCollectionsViewModel::class.java)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.collection_tab_items_fragment, container, false)
        // bindViews must come first because setupViews reads recyclerView and emptyView. Observing
        // in onCreateView ties the observers to viewLifecycleOwner, so they are removed when the
        // view is destroyed.
        bindViews(view)
        setupViews()
        subscribeToViewModel()
        return view
    }

    private fun bindViews(root: View) {
        recyclerView = root.findViewById(R.id.collection_tab_items_recyclerview)
        emptyView = root.findViewById(R.id.collection_tab_items_empty_view)
        sharedHeaderLayout = root.findViewById(R.id.collection_tab_items_shared_header_layout)
        sharedHeaderFromTextView = root.findViewById(R.id.collection_tab_items_shared_header_from_textview)
        sharedHeaderMessageButton = root.findViewById(R.id.collection_tab_items_shared_header_message_button)
        sharedHeaderMessageTextView = root.findViewById(R.id.collection_tab_items_shared_header_message_textview)
    }

    private fun setupViews() {
        recyclerView?.run {
            layoutManager = LinearLayoutManager(requireActivity())
            // Throws if the layout has no view with the empty-view id.
            setEmptyView(emptyView!!)
            addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
        }
    }

    private fun subscribeToViewModel() {
        // Null emissions are ignored and the current list stays on screen.
        viewModel?.collectionItems?.observe(viewLifecycleOwner) {
            if (it != null) {
                // The first non-null list creates the adapter; later lists replace its data.
                if (adapter == null) {
                    adapter = CollectionItemsAdapter(requireActivity(), it, this, this, viewModel?.drawableManager!!)
                    recyclerView?.adapter = adapter
                } else {
                    adapter?.data = it
                }
                recyclerView?.adapter = CollectionItemsAdapter(requireActivity(), it, this, this,
                    viewModel?.drawableManager!!)
            }
        }
        viewModel?.collection?.observe(viewLifecycleOwner, SharedCollectionHeaderObserver(this))
    }

    override fun onSelectCollectionItem(item: MediaItem) {
        // Passes the collection currently held by the host view model; the !! throws if that
        // LiveData has not emitted yet.
        parentViewModel.selectCollectionItem(item, viewModel?.collection?.value!!)
    }

    override fun onPopupMenuClicked(view: View, item: MediaItem) {
        showPopupMenu(view, item)
    }

    override fun onAddItemToCollection(itemId: ItemId, collection: MediaCollection) {
        viewModel?.addItemToCollection(itemId, collection)
    }

    private fun showPopupMenu(v: View?, mediaItem: MediaItem) {
        // The popup is anchored to the view that was tapped in the row.
        val popupMenu = PopupMenu(context, v)
        // Set a click listener
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                MENU_ITEM_ADD_TO_COLLECTION -> {
                    // Opened with childFragmentManager, so the dialog is attached to this
                    // fragment.
                    ChooseCollectionDialogFragment.newInstance(mediaItem.itemId)
                            .show(childFragmentManager, ChooseCollectionDialogFragment::class.java.name)
                    true
                }
                MENU_ITEM_REMOVE_FROM_COLLECTION -> {
                    viewModel?.removeItemFromCollection(mediaItem)
                    true
                }
                MENU_ITEM_DOWNLOAD -> {
                    parentViewModel.run {
                        // The menu id itself is passed as the action code, which is why the three
                        // download ids are public.
                        changeDownloadStatusForItem(mediaItem, MENU_ITEM_DOWNLOAD)
                    }
                    true
                }
                MENU_ITEM_STOP_DOWNLOADING -> {
                    parentViewModel.run {
                        changeDownloadStatusForItem(mediaItem, MENU_ITEM_STOP_DOWNLOADING)
                    }
                    true
                }
                MENU_ITEM_ERASE -> {
                    parentViewModel.run { changeDownloadStatusForItem(mediaItem, MENU_ITEM_ERASE) }
                    true
                }
                else -> false
            }
        }

        // Removal is offered for any collection that is not a SharedInMediaCollection. A null
        // value also passes this check, so it gets the removal entry. For example, a shared-in
        // collection shows only the add entry and the download entries.
        if (viewModel?.collection?.value !is SharedInMediaCollection) {
            popupMenu.menu.add(
                Menu.NONE,
                MENU_ITEM_REMOVE_FROM_COLLECTION,
                Menu.NONE,
                R.string.remove_from_collection
            )
        }

        popupMenu.menu.add(
            Menu.NONE,
            MENU_ITEM_ADD_TO_COLLECTION,
            Menu.NONE,
            R.string.add_to_collection
        )

        addLoadMenu(popupMenu.menu, mediaItem)
        popupMenu.show()
    }

    private fun addLoadMenu(menu: Menu, mediaItem: MediaItem) {
        // The state is read once here and used only for the erase entry.
        val downloadState = MediaUtils().getDownloadState(mediaItem)
        // Start is checked before stop, so at most one of Download and Stop download is added. The
        // !! throws if viewModel is null.
        if (viewModel?.mediaManager!!.canStartDownload(mediaItem)) {
            menu.add(Menu.NONE, MENU_ITEM_DOWNLOAD,
                    Menu.NONE, R.string.esa_download)
        } else if (viewModel?.mediaManager!!.canStopDownload(mediaItem)) {
            menu.add(Menu.NONE, MENU_ITEM_STOP_DOWNLOADING,
                    Menu.NONE, R.string.esa_stop_download)
        }

        // Because erase depends only on the state, an item that is still downloading can show both
        // Stop download and Erase.
        if (downloadState == DownloadState.DOWNLOADING
            || downloadState == DownloadState.DOWNLOADED
        ) {
            menu.add(Menu.NONE, MENU_ITEM_ERASE,
                    Menu.NONE, R.string.menu_erase_downloaded)
        }
    }


    companion object {
        private const val EXTRA_SELECTED_COLLECTION = "selectedCollection"

        /**
         * Each id is unique and matched in the popup click listener; an unknown id returns false,
         * so the click is not consumed.
         */
        private const val MENU_ITEM_ADD_TO_COLLECTION = 1000
        private const val MENU_ITEM_REMOVE_FROM_COLLECTION = 2000

        const val MENU_ITEM_DOWNLOAD = 3000
        const val MENU_ITEM_STOP_DOWNLOADING = 4000
        const val MENU_ITEM_ERASE = 5000

        /**
         * Stores the collection as a Serializable under EXTRA_SELECTED_COLLECTION; the view model
         * factory casts it back to MediaCollection.
         */
        fun newInstance(collection: MediaCollection): CollectionTabItemsFragment {
            return CollectionTabItemsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(EXTRA_SELECTED_COLLECTION, collection)
                }
            }
        }
    }
}
