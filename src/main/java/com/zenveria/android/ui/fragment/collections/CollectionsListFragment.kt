/*
 * Shows a user's own and shared collections, read from an activity-scoped view model, as tabbed
 * pages in a ViewPager, and sends taps, refreshes and new names back to that model. Creation reads
 * its optional arguments, onCreateView inflates the layout, binds and configures the views, then
 * subscribes to the model's collections, current user and loading flag. Each collections update
 * refills the pager adapter and, once only, tries to select the collection passed at creation.
 * Naming a new collection goes through a child dialog that calls back into onNameCollection.
 */
package com.zenveria.android.ui.fragment.collections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zenveria.android.R
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.ui.adapter.collections.CollectionListsPagerAdapter
import com.zenveria.android.ui.dialog.CollectionDialogNameFragment
import com.zenveria.android.ui.listener.NameCollectionListener
import com.zenveria.android.ui.listener.SelectCollectionListener
import com.zenveria.android.viewmodel.MyCollectionsViewModel
import kotlin.properties.Delegates

/**
 *  Displays a user's collections ([MyCollectionsViewModel.collections]) in a ViewPager. See
 *  [CollectionListsPagerAdapter] for logic on ViewPager and pages.
 *
 *  Collection selection is reported back through the [SelectCollectionListener] handed to
 *  the adapter.
 *
 *  This fragment can be initiated with a New Collection dialog, or an initial Collection to
 *  be selected. See [newInstance].
 */
class CollectionsListFragment: Fragment(), SelectCollectionListener,
        NameCollectionListener {

    /**
     * Assigned in onCreate; reading it before then throws, so every use is in or after onCreate.
     */
    private var parentViewModel by Delegates.notNull<MyCollectionsViewModel>()
    /**
     * Created in setupViews and filled by the collections observer, so it stays null until the
     * view exists.
     */
    private var collectionsPagerAdapter: CollectionListsPagerAdapter? = null

    // whether the initial collection still has to be selected
    private var selectOnStart = true

    // UI elements
    private var collectionListsTabLayout: TabLayout? = null
    private var collectionListsViewPager: ViewPager? = null
    private var collectionListsSwipeRefreshLayout: SwipeRefreshLayout? = null
    private var headerSubLabelTextView: TextView? = null
    private var collectionListsProgressBar: ProgressBar? = null
    private var newCollectionButton: Button? = null

    // can be initialised at creation with either of these parameters
    private val createNewCollection: Boolean by lazy {
        // Lazily read once from the arguments; a fragment created without arguments gets false.
        arguments?.getBoolean(ARG_CREATE_NEW_COLLECTION) ?: false
    }
    private val selectOnStartCollection: MediaCollection? by lazy {
        // A missing key, or a value that is not a MediaCollection, gives null, and then no initial
        // selection is tried.
        arguments?.getSerializable(ARG_SELECT_COLLECTION_ON_START) as? MediaCollection
    }

    companion object {

        const val ARG_CREATE_NEW_COLLECTION = "createNewCollection"
        const val ARG_SELECT_COLLECTION_ON_START = "selectCollectionOnStart"

        fun newInstance(createNewCollection: Boolean,
                        collection: MediaCollection? = null) =
            CollectionsListFragment().apply {
                // Putting values in the arguments bundle, not in fields, lets them be read again
                // when the system recreates the fragment.
                arguments = Bundle().apply {
                    putBoolean(ARG_CREATE_NEW_COLLECTION, createNewCollection)
                    putSerializable(ARG_SELECT_COLLECTION_ON_START, collection)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity makes this the same model instance that other components of that
        // activity get.
        parentViewModel = ViewModelProvider(requireActivity())
                .get(MyCollectionsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.collection_lists_fragment, container, false).apply {
            bindViews(this)
            setupViews()
            subscribeToViewModel()

            // Runs once per view creation, so the dialog opens each time the view is rebuilt while
            // the argument is true.
            if (createNewCollection) showNewCollectionDialog()
        }
    }

    private fun bindViews(view: View) {
        collectionListsTabLayout = view.findViewById(R.id.collection_lists_tablayout)
        collectionListsViewPager = view.findViewById(R.id.collection_lists_viewpager)
        newCollectionButton = view.findViewById(R.id.collection_lists_new_collection_button)
        collectionListsProgressBar = view.findViewById(R.id.collection_lists_progressbar)
        collectionListsSwipeRefreshLayout = view.findViewById(R.id.collection_lists_swiperefreshlayout)
        headerSubLabelTextView = view.findViewById(R.id.collection_lists_header_sublabel_textview)
    }

    private fun setupViews() {
        collectionListsTabLayout?.setupWithViewPager(collectionListsViewPager)
        collectionsPagerAdapter = CollectionListsPagerAdapter(requireActivity(), this,
                resources.configuration.smallestScreenWidthDp >= 600)
        collectionListsViewPager?.adapter = collectionsPagerAdapter

        newCollectionButton?.setOnClickListener { showNewCollectionDialog() }
        collectionListsSwipeRefreshLayout?.apply {
            setOnRefreshListener {
                // The swipe spinner is cleared at once; loading progress is shown by the progress
                // bar through the isLoading observer.
                collectionListsSwipeRefreshLayout?.isRefreshing = false
                parentViewModel.refreshCollections()
            }
        }
    }

    private fun subscribeToViewModel() {
        parentViewModel.collections.observe(this, androidx.lifecycle.Observer { collectionsLists ->
            if (collectionsLists != null) {
                // Expects at least two lists: index 0 fills the user's own collections and index 1
                // the shared ones.
                collectionsPagerAdapter?.setMyCollectionsData(collectionsLists[0])
                collectionsPagerAdapter?.setSharedCollectionsData(collectionsLists[1])

                // Only the first non-null update tries the selection, because the flag is cleared
                // next whether or not a position was found.
                if (selectOnStart && selectOnStartCollection != null) {
                    // this will attempt to select the collection passed in on
                    // initialisation (if it exists)
                    val position = collectionsPagerAdapter?.selectCollection(selectOnStartCollection!!)
                    selectOnStart = false
                    // A null position, from a missing adapter or a collection it cannot place,
                    // leaves the current tab selected.
                    if (position != null) {
                        collectionListsTabLayout?.getTabAt(position)?.select()
                    }
                }
            }
        })
        parentViewModel.currentUser.observe(this, androidx.lifecycle.Observer { user1 ->
            user1?.let { user ->
                headerSubLabelTextView?.apply {
                    val subLabel = getString(R.string.collection_header_sublabel)
                    // The sublabel string must hold a format placeholder that takes the user's
                    // display name.
                    text = String.format(subLabel, user.displayName)
                }
            }
        })
        parentViewModel.isLoading.observe(this, androidx.lifecycle.Observer { isLoading1 ->
            isLoading1?.let { isLoading ->
                collectionListsProgressBar?.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
            }
        })
    }

    /**
     * @see [SelectCollectionListener]
     */
    override fun onSelectCollection(collection: MediaCollection) {
        // Called by the pager adapter, which got this fragment as its listener in setupViews.
        parentViewModel.selectCollection(collection)
    }

    /**
     * Shows a dialog for naming a new collection.
     *
     * @see [NameCollectionListener]
     */
    private fun showNewCollectionDialog() {
        // Shown through the child fragment manager so the dialog can report the entered name back
        // to this fragment as its NameCollectionListener.
        CollectionDialogNameFragment()
            .show(childFragmentManager, "fragment_new_collection")
    }

    override fun onNameCollection(name: String) {
        // The name passes to the model unchanged; the list is expected to update through the
        // collections observer.
        parentViewModel.addNewCollection(name)
    }
}
