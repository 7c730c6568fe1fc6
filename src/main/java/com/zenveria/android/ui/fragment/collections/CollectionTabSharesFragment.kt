/*
 * Shows the shares of one collection in a list with dividers and an empty view. The list comes
 * from a CollectionHostViewModel scoped to the parent fragment, or to this fragment when there is
 * none. The adapter is created on the first non-null list and given each later list. A tapped
 * share is passed, with the current collection, to the activity-scoped MyCollectionsViewModel.
 */
package com.zenveria.android.ui.fragment.collections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.zenveria.android.R
import com.zenveria.android.model.collections.CollectionShare
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.ui.adapter.collections.CollectionSharesAdapter
import com.zenveria.android.ui.listener.SelectCollectionShareListener
import com.zenveria.android.ui.widget.EmptyRecyclerView
import com.zenveria.android.viewmodel.CollectionHostViewModel
import com.zenveria.android.viewmodel.MyCollectionsViewModel

import kotlin.properties.Delegates

/**
 * The Shares tab of a collection: the shares made of it. Selecting one opens it for editing.
 */
class CollectionTabSharesFragment : Fragment(), SelectCollectionShareListener {

    /**
     * Reading this before onCreate sets it throws IllegalStateException.
     */
    private var parentViewModel: MyCollectionsViewModel by Delegates.notNull()

    /** the collection's view model, shared with the host fragment when it has one */
    private val viewModel by lazy {
        // Computed on first use only. Without an activity or application at that moment, the value
        // stays null and every viewModel?. call does nothing.
        activity?.application?.let { app ->
            ViewModelProvider(
                parentFragment ?: this,
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        // The factory runs only when the owner has no CollectionHostViewModel yet.
                        // It builds one from the collection in this fragment's arguments;
                        // requireArguments throws if there are none.
                        return CollectionHostViewModel(
                            app,
                            requireArguments().getSerializable(EXTRA_SELECTED_COLLECTION) as MediaCollection
                        ) as T
                    }
                })
                .get(CollectionHostViewModel::class.java)
        }
    }

    private var recyclerView: EmptyRecyclerView? = null
    private var adapter: CollectionSharesAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity scope makes this view model shared with the activity's other fragments, which
        // handle the selected share.
        parentViewModel = ViewModelProvider(requireActivity()).get(MyCollectionsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.collection_tab_shares_fragment, container, false)
        recyclerView = view.findViewById(R.id.collection_tab_shares_recyclerview)
        recyclerView?.run {
            layoutManager = LinearLayoutManager(requireActivity())
            setEmptyView(view.findViewById(R.id.collection_tab_shares_empty_view))
            addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
        }
        // Subscribing in onCreateView, with the view's lifecycle as owner, removes the observer
        // when the view is destroyed. A recreated view subscribes again.
        subscribeToViewModel()
        return view
    }

    private fun subscribeToViewModel() {
        // Null emissions are skipped, so the list keeps its last data.
        viewModel?.collectionShares?.observe(viewLifecycleOwner, Observer { shares ->
            if (shares != null) {
                // The adapter is created once per view and then receives each new list. Because
                // onDestroyView clears it, a recreated view gets a fresh adapter on the first
                // emission.
                adapter?.let { it.data = shares } ?: run {
                    adapter = CollectionSharesAdapter(shares, this)
                    recyclerView?.adapter = adapter
                }
            }
        })
    }

    override fun onDestroyView() {
        // Dropping the view and adapter references lets them be freed while the fragment itself is
        // kept.
        recyclerView = null
        adapter = null
        super.onDestroyView()
    }

    override fun onSelectCollectionShare(share: CollectionShare) {
        // Without a loaded collection, the selection is ignored.
        val collection = viewModel?.collection?.value ?: return
        parentViewModel.selectCollectionShare(share, collection)
    }

    companion object {
        private const val EXTRA_SELECTED_COLLECTION = "selectedCollection"

        /**
         * The collection is stored as a Serializable argument, so it is still there when the
         * framework recreates the fragment.
         */
        fun newInstance(collection: MediaCollection): CollectionTabSharesFragment {
            return CollectionTabSharesFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(EXTRA_SELECTED_COLLECTION, collection)
                }
            }
        }
    }
}
