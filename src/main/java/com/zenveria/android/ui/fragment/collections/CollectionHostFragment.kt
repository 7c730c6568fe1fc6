/*
 * Shows one media collection as a tabbed pager under a toolbar whose menu depends on whether the
 * collection is the user's own or shared in. On view creation the views are bound, the toolbar and
 * tabs are wired, and observers are attached to this fragment's view model and to the
 * activity-scoped MyCollectionsViewModel. The pager adapter is built only when the collection
 * first arrives. Menu clicks and the rename callback go to the view model, whose one-shot events
 * come back as toasts, an email chooser or a refresh request to the parent model. onCreate must
 * assign the parent model before onCreateView subscribes to it.
 */
package com.zenveria.android.ui.fragment.collections

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.zenveria.android.R
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.model.collections.SharedInMediaCollection
import com.zenveria.android.ui.adapter.collections.CollectionHostPagerAdapter
import com.zenveria.android.ui.dialog.CollectionDialogNameFragment
import com.zenveria.android.ui.listener.NameCollectionListener
import com.zenveria.android.ui.widget.SwipeConfigurableViewPager
import com.zenveria.android.utils.setEnabledForAllChildren
import com.zenveria.android.viewmodel.CollectionHostViewModel
import com.zenveria.android.viewmodel.MyCollectionsViewModel
import kotlin.properties.Delegates

class CollectionHostFragment : Fragment(), NameCollectionListener {

    private var collectionHostToolbar: Toolbar? = null
    private var collectionHostProgressBar: ProgressBar? = null
    private var collectionHostTabLayout: TabLayout? = null
    private var collectionHostViewPager: SwipeConfigurableViewPager? = null
    private var collectionHostPagerAdapter: CollectionHostPagerAdapter? = null
    /**
     * Delegates.notNull throws if this is read before onCreate assigns it.
     */
    private var parentViewModel: MyCollectionsViewModel by Delegates.notNull()
    /**
     * Created lazily on first access; because the type is nullable, every use goes through a safe
     * call, and a null silently skips the action.
     */
    private val viewModel: CollectionHostViewModel? by lazy(CollectionHostViewModelProvider(this, this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity, so events raised elsewhere in the activity, such as a share
        // selection or a collection to update, reach this fragment through it.
        parentViewModel = ViewModelProvider(requireActivity()).get(MyCollectionsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.collection_host_fragment, container, false)
        // Views are bound first because setupViews and the observers write to these fields, and
        // the observers are attached last so the toolbar listener and tab link already exist when
        // data arrives.
        bindViews(view)

        setupViews()

        subscribeToViewModel()

        return view
    }

    private fun bindViews(view: View) {
        collectionHostTabLayout = view.findViewById(R.id.collection_host_tablayout)
        collectionHostViewPager = view.findViewById(R.id.collection_host_viewpager)
        collectionHostToolbar = view.findViewById(R.id.collection_host_toolbar)
        collectionHostProgressBar = view.findViewById(R.id.collection_host_progressbar)
    }

    private fun setupViews() {
        collectionHostTabLayout?.setTabTextColors(ContextCompat.getColorStateList(requireActivity(), R.color.collection_tab_text_color))

        val resources = resources

        // set back icon
        if (resources.configuration.smallestScreenWidthDp < 600) {
            // The back arrow is added only below 600dp smallest width; wider screens get no
            // navigation icon or back handler.
            val backButton = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_back_black_24dp)
            // mutate() gives this drawable its own state, so the tint does not leak to other users
            // of the same cached resource.
            backButton?.mutate()?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.black_87), PorterDuff.Mode.SRC_IN)
            collectionHostToolbar?.navigationIcon = backButton

            collectionHostToolbar?.setNavigationOnClickListener { requireActivity().onBackPressed() }
        }

        // Item ids are the companion constants added by setupToolbar; handled ids return true to
        // consume the click, and any other id returns false.
        collectionHostToolbar?.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                MENU_ITEM_SHARE -> {
                    // The share item only exists after setupToolbar ran for a non-null collection,
                    // which is why the current value is read with !!.
                    CollectionShareDialogFragment.newInstance(viewModel?.collection?.value!!).show(childFragmentManager, CollectionShareDialogFragment::class.java.name)
                    true
                }

                MENU_ITEM_DELETE -> {
                    viewModel?.deleteCollection()
                    true
                }

                MENU_ITEM_REMOVE -> {
                    viewModel?.removeSharedCollection()
                    true
                }

                MENU_ITEM_RENAME -> {
                    // This fragment implements NameCollectionListener, and onNameCollection passes
                    // the entered name to renameCollection.
                    val collectionDialog = CollectionDialogNameFragment.forRenaming(viewModel?.collection?.value?.name!!)
                    collectionDialog.show(childFragmentManager, CollectionDialogNameFragment::class.java.name)
                    true
                }
                MENU_ITEM_EMAIL_LINKS -> {
                    viewModel?.generateShareEmailIntent()
                    true
                }
                else -> false
            }
        }

        // After the adapter is attached in the collection observer, the tabs are built from it.
        collectionHostTabLayout?.setupWithViewPager(collectionHostViewPager)
    }

    /**
     * Reaches into the TabLayout's first child, the tab strip, and toggles the second tab's views,
     * so at least two tabs must exist; it is only called after the adapter is attached.
     */
    private fun setSharesTabEnabled(isEnabled: Boolean) {
        val tabStrip = collectionHostTabLayout?.getChildAt(0) as ViewGroup
        val tabEnabled = tabStrip.getChildAt(1) as ViewGroup
        tabEnabled.setEnabledForAllChildren(isEnabled)

        collectionHostViewPager?.setPagingEnabled(isEnabled)

        // When paging is disabled, the first tab is selected so the pager does not stay on a page
        // the user can no longer leave by swiping.
        if(!isEnabled){
            collectionHostTabLayout?.getTabAt(0)?.select()
        }
    }

    private fun subscribeToViewModel() {
        viewModel?.isLoading?.observe(this, Observer {
            it?.let { isLoading ->
                collectionHostProgressBar?.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
            }
        })

        viewModel?.collection?.observe(this, Observer { mediaCollection ->
            if (mediaCollection != null) {
                collectionHostToolbar?.title = mediaCollection.name

                // The adapter is built once, from the first non-null collection; later emissions
                // only refresh the title, tab state and menu, so the adapter keeps its original
                // collection.
                if(collectionHostPagerAdapter == null || collectionHostViewPager?.adapter == null) {
                    collectionHostPagerAdapter = CollectionHostPagerAdapter(requireActivity(), mediaCollection, childFragmentManager)
                    collectionHostViewPager?.adapter = collectionHostPagerAdapter
                }

                // A SharedInMediaCollection is not the user's own: its second tab is disabled and
                // the menu offers removal instead of rename and delete.
                val isOwn = mediaCollection !is SharedInMediaCollection
                setSharesTabEnabled(isOwn)

                setupToolbar(mediaCollection)
            }
        })

        viewModel?.collectionUpdated?.observe(this, Observer { event ->
            if (event != null) {
                // The content only signals a change; it is not passed on, and the parent model is
                // told to refresh.
                if (event.contentIfNotHandled != null) {
                    parentViewModel.onCollectionUpdated()
                }
            }
        })

        viewModel?.getMessageToShow()?.observe(this, Observer { event ->
            event?.contentIfNotHandled?.let { message ->
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }
        })

        viewModel?.shareEmailIntentGenerated?.observe(this, Observer {
            it?.contentIfNotHandled?.let { emailIntent ->
                try {
                    // Wraps the intent in a chooser titled with the mail string; if no activity
                    // can handle it, a toast is shown instead of crashing.
                    startActivity(Intent.createChooser(emailIntent, resources.getString(R.string.mail_collection)))
                } catch (anfe: ActivityNotFoundException) {
                    Toast.makeText(requireContext(), R.string.no_email_clients_message, Toast.LENGTH_SHORT).show()
                }
            }
        })

        parentViewModel.collectionShareSelected.observe(this, Observer { shareEvent ->
            val shareParams = shareEvent?.contentIfNotHandled

            if (shareParams != null) {
                // The pair is passed to forUpdating in reverse order, second element then first.
                CollectionShareDialogFragment.forUpdating(shareParams.second, shareParams.first)
                        .show(childFragmentManager, CollectionShareDialogFragment::class.java.name)
            }
        })

        // Update requests raised through the parent model are forwarded to this fragment's view
        // model.
        parentViewModel.currentCollectionToUpdate.observe(this, Observer { event ->
            event?.contentIfNotHandled?.let { collectionToUpdate ->
                viewModel?.updateCollection(collectionToUpdate)
            }
        })
    }

    private fun setupToolbar(mediaCollection: MediaCollection) {
        // The menu is rebuilt from scratch on every collection emission, so repeated emissions do
        // not duplicate items.
        collectionHostToolbar?.menu?.clear()

        if (mediaCollection is SharedInMediaCollection) {
            // Order values sort the overflow. For an owned collection with email allowed, rename
            // (0) comes first, then email (1), then delete (2), while share stays as an
            // always-visible icon.
            collectionHostToolbar?.menu?.add(Menu.NONE, MENU_ITEM_REMOVE, 2, R.string.remove_collection)
                    ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        } else {

            if (mediaCollection.isCanShareWithInApp) {
                val shareMenuItem = collectionHostToolbar?.menu?.add(Menu.NONE, MENU_ITEM_SHARE, Menu.NONE, R.string.share)
                shareMenuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

                val shareButton = ContextCompat.getDrawable(requireContext(), R.drawable.ic_share_black_24dp)
                shareButton?.mutate()?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.black_87), PorterDuff.Mode.SRC_IN)

                shareMenuItem?.icon = shareButton
            }

            collectionHostToolbar?.menu?.add(Menu.NONE, MENU_ITEM_RENAME, Menu.NONE, R.string.rename_collection)
                    ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            collectionHostToolbar?.menu?.add(Menu.NONE, MENU_ITEM_DELETE, 2, R.string.delete_collection)
                    ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }

        // The email item needs both the collection's flag and the default content source's
        // permission; the == true check treats a null anywhere in the chain as not allowed.
        if (mediaCollection.isCanShareWithEmail) {
            if (viewModel?.contentSourceManager?.defaultContentSource?.allowEmailLinksToCollectionItems == true) {
                collectionHostToolbar?.menu?.add(Menu.NONE, MENU_ITEM_EMAIL_LINKS, 1, R.string.mail_collection)
                        ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        }
    }

    companion object {
        /**
         * Argument key under which newInstance stores the collection.
         */
        private const val EXTRA_SELECTED_COLLECTION = "selectedCollection"
        /**
         * Each id is used both when adding the item in setupToolbar and when matching clicks in
         * setupViews.
         */
        private const val MENU_ITEM_SHARE = 1000
        private const val MENU_ITEM_DELETE = 2000
        private const val MENU_ITEM_RENAME = 3000
        private const val MENU_ITEM_REMOVE = 4000
        private const val MENU_ITEM_EMAIL_LINKS = 5000

        /**
         * putSerializable requires MediaCollection to be Serializable.
         */
        fun newInstance(collection: MediaCollection): CollectionHostFragment {
            val arguments = Bundle().apply {
                putSerializable(EXTRA_SELECTED_COLLECTION, collection)
            }
            return CollectionHostFragment().apply {
                setArguments(arguments)
            }
        }
    }

    /**
     * Called with the name entered in the rename dialog.
     */
    override fun onNameCollection(name: String) {
        viewModel?.renameCollection(name)
    }
}
