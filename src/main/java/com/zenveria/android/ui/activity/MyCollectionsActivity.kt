/*
 * Shows a list of media collections and, when one is selected, a host fragment for that
 * collection. On wide screens the host sits beside the list; on narrow screens it is stacked over
 * the list with a back-stack entry. One-shot events from the activity-scoped view model decide
 * which fragment is shown, open items, remove the host fragment and run download actions. The
 * layout is set before the list fragment is added because its fragment containers come from that
 * layout.
 */
package com.zenveria.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenveria.android.Zenveria
import com.zenveria.android.R
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.pieces.AbstractDocumentEpisode
import com.zenveria.android.pieces.user.User
import com.zenveria.android.ui.fragment.collections.CollectionHostFragment
import com.zenveria.android.ui.fragment.collections.CollectionsListFragment
import com.zenveria.android.viewmodel.MyCollectionsViewModel

class MyCollectionsActivity : ZenveriaActivity() {

    companion object {
        const val TAG_COLLECTION_HOST_FRAGMENT = "collection_host_fragment"
        const val TAG_ADD_COLLECTION_DIALOG = "fragment_new_collection"
        const val EXTRA_CREATE_NEW_COLLECTION = "createNewCollection"
        const val EXTRA_SELECT_COLLECTION_ON_START = "selectCollectionOnStart"

        /**
         * isSplitLayout compares the device's smallest width against this value: a smallest width
         * of 600dp or more gives the side-by-side layout, and 599dp gives the stacked one.
         */
        const val MINIMUM_SMALLEST_WIDTH_FOR_SPLIT_LAYOUT = 600 // dp
        /**
         * onCreate honours this extra only on a fresh start, so the add-collection dialog does not
         * reopen when the activity is recreated.
         */
        fun getNewCollectionIntent(context: Context): Intent {
            return Intent(context, MyCollectionsActivity::class.java).putExtra(EXTRA_CREATE_NEW_COLLECTION, true)
        }

    }

    /**
     * The last active context stored in settings supplies both keys: its content source slug picks
     * the source, and its user id picks the user by name.
     */
    override fun getActiveUser(): User {
        val contextId = settingsManager.lastActiveContextId
        return contentSourceManager.getContentSource(contextId.contentSourceSlug).getUserByName(contextId.userId)
    }

    /**
     * The view model is created lazily and scoped to this activity, so it outlives configuration
     * changes. The factory hands the application to the view model's constructor.
     */
    private val viewModel: MyCollectionsViewModel by lazy {
        ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return MyCollectionsViewModel(application) as T
                }
            }
        ).get(MyCollectionsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.my_collections_activity)

        // Subscribe to view model
        subscribeToViewModel()

        // Add fragment
        val showAddDialog = savedInstanceState == null && intent.extras?.getBoolean(EXTRA_CREATE_NEW_COLLECTION) == true
        // Unlike showAddDialog, this extra is read on every onCreate, recreation included, and is
        // passed to the list fragment each time.
        val collectionSelectedOnStart = intent.extras?.getSerializable(EXTRA_SELECT_COLLECTION_ON_START) as? MediaCollection
        // The replace call drops whatever the container already holds, including a list fragment
        // restored after recreation.
        addCollectionsListFragment(showAddDialog, collectionSelectedOnStart)
    }


    /**
     * Each observer reads its event through contentIfNotHandled, so an event that was already
     * consumed is skipped when it is delivered to the observer again.
     */
    private fun subscribeToViewModel() {
        // Selected collection
        viewModel.collectionSelected.observe(
            this,
            Observer { event ->
                event?.contentIfNotHandled?.let {
                    addCollectionHostFragment(it)
                }
            }
        )

        // Open item

        viewModel.collectionItemSelected.observe(
            this,
            Observer { event ->
                event?.contentIfNotHandled?.let {
                    viewModel.openMediaItem(this, it.first, it.second)
                }
            }
        )

        // Remove host fragment

        viewModel.currentCollectionRemoved.observe(
            this,
            Observer { event ->
                event?.contentIfNotHandled?.let {
                    removeCollectionHostFragment()
                }
            }

        )

        viewModel.itemToChangeDownloadStatus.observe(
            this,
            Observer { event ->
                event?.contentIfNotHandled?.let {
                    // The pair's second value picks the action: 3000 starts a download, 4000
                    // cancels one, and 5000 erases the downloaded file. Any other value does
                    // nothing.
                    when (it.second) {
                        // start download
                        3000 -> {
                            startDownloadIfPossible(
                                it.first as AbstractDocumentEpisode,
                                true,
                                null
                            )
                        }
                        // cancel download
                        4000 -> {
                            Zenveria.getDownloadServiceInstance()
                                .cancelDownload(it.first.itemId)
                        }
                        // erase downloaded file
                        5000 -> {
                            // The media entry is looked up by item id through the view model's
                            // media manager, and eraseFile is given that entry.
                            eraseFile(viewModel.mediaManager.getMediaEntry(it.first.itemId))
                        }
                    }
                }
            }
        )


    }

    private fun addCollectionsListFragment(withNewCollection: Boolean, selectOnStartCollection: MediaCollection?) {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.collection_lists_fragment_container,
                CollectionsListFragment.newInstance(withNewCollection, selectOnStartCollection)
            )
            .commit()
    }

    private fun addCollectionHostFragment(collection: MediaCollection) {
        // In the split layout the new host replaces the previous one in its own container, with no
        // back-stack entry, so picking another collection swaps the detail pane.
        if (isSplitLayout()) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.collection_host_fragment_container,
                    CollectionHostFragment.newInstance(collection),
                    TAG_COLLECTION_HOST_FRAGMENT
                )
                .commit()
        } else {
            // In the stacked layout the host is added over the list in the same container and
            // recorded on the back stack, so Back returns to the list.
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.collection_lists_fragment_container,
                    CollectionHostFragment.newInstance(collection),
                    TAG_COLLECTION_HOST_FRAGMENT
                )
                .addToBackStack(null).commit()
        }
    }

    /**
     * This undoes addCollectionHostFragment. The split layout removes the fragment directly, while
     * the stacked layout pops the entry that added it. If no host fragment is found, nothing
     * happens.
     */
    private fun removeCollectionHostFragment() {
        supportFragmentManager.findFragmentByTag(TAG_COLLECTION_HOST_FRAGMENT)?.let {
            if (isSplitLayout()) {
                supportFragmentManager.beginTransaction().remove(it).commit()
            } else {
                supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * The smallest width does not change with orientation, so rotating the device keeps the same
     * layout.
     */
    private fun isSplitLayout(): Boolean {
        return resources.configuration.smallestScreenWidthDp >= MINIMUM_SMALLEST_WIDTH_FOR_SPLIT_LAYOUT
    }

}
