/*
 * Shows a dialog that lists media collections so the user can pick one for an item. The item id
 * travels in the fragment arguments set by newInstance and is read back in onCreate.
 * onCreateDialog inflates the layout, binds and sets up the views, then observes the view model's
 * loading flag and collection list. The adapter is given this fragment as its
 * SelectCollectionListener, and a pick goes through onSelectCollection to the host.
 */
package com.zenveria.android.ui.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.R
import com.zenveria.android.model.ItemId
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.ui.adapter.collections.CollectionsAdapter
import com.zenveria.android.ui.listener.AddItemToCollectionListener
import com.zenveria.android.ui.listener.SelectCollectionListener
import com.zenveria.android.viewmodel.ChooseCollectionViewModel

class ChooseCollectionDialogFragment : DialogFragment(),
    SelectCollectionListener {

    companion object {

        private const val ARG_ITEM_ID = "itemId"

        /**
         * The id goes into the arguments Bundle rather than a field, so it survives when the
         * system recreates the fragment.
         */
        fun newInstance(itemId: ItemId): ChooseCollectionDialogFragment {
            val args = Bundle()
            args.putParcelable(ARG_ITEM_ID, itemId)

            val fragment = ChooseCollectionDialogFragment()
            fragment.arguments = args

            return fragment
        }
    }

    private var itemId: ItemId? = null

    private var chooseCollectionProgressBar: ProgressBar? = null
    private var chooseCollectionRecyclerView: RecyclerView? = null

    /**
     * Built lazily on first use in subscribeToViewModel, and null when no activity is attached.
     * The factory ignores modelClass and always returns a ChooseCollectionViewModel.
     */
    private val viewModel: ChooseCollectionViewModel? by lazy {
        activity?.application?.let { application ->
            ViewModelProvider(
                this,
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        return ChooseCollectionViewModel(application) as T
                    }
                }).get(ChooseCollectionViewModel::class.java)
        }
    }

    private var chooseCollectionAdapter: CollectionsAdapter? = null

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null parent is passed because AlertDialog supplies the container, hence the
        // InflateParams suppression.
        val view = LayoutInflater.from(requireActivity())
            .inflate(R.layout.choose_collection_dialog_fragment, null, false)

        // Views must be bound before setup and subscription; otherwise the nullable fields stay
        // null and every update is silently skipped.
        bindViews(view)
        setupViews()
        subscribeToViewModel()

        return AlertDialog.Builder(requireActivity(), R.style.ChooseCollectionDialogStyle).apply {
            setTitle(R.string.choose_collection)
            setView(view)
            setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
        }.create()
    }

    private fun bindViews(view: View) {
        chooseCollectionProgressBar = view.findViewById(R.id.choose_collection_progressbar)
        chooseCollectionRecyclerView = view.findViewById(R.id.choose_collection_recyclerview)
    }

    private fun setupViews() {
        chooseCollectionRecyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    private fun subscribeToViewModel() {
        viewModel?.isLoading?.observe(this, Observer { isLoading ->
            when (isLoading) {
                true -> chooseCollectionProgressBar?.visibility = View.VISIBLE
                false -> chooseCollectionProgressBar?.visibility = View.GONE
                null -> {}
            }
        })

        // Null emissions are ignored, so the list keeps its last data.
        viewModel?.collections?.observe(this, Observer { data ->
            if (data != null) {
                // The first list creates and attaches the adapter. Later lists reuse it through
                // setAdapterData, so the RecyclerView keeps the same adapter.
                if (chooseCollectionAdapter == null) {
                    chooseCollectionAdapter = CollectionsAdapter(requireActivity(), data, this)
                    chooseCollectionRecyclerView?.adapter = chooseCollectionAdapter
                } else {
                    chooseCollectionAdapter?.setAdapterData(data)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        itemId = arguments?.getParcelable(ARG_ITEM_ID)
    }

    /**
     * The activity is tried first and the parent fragment only as a fallback. If neither
     * implements the listener, nothing happens and the dialog stays open. The itemId!! throws when
     * the fragment was built without newInstance.
     */
    override fun onSelectCollection(collection: MediaCollection) {
        val listener = (requireActivity() as? AddItemToCollectionListener)
            ?: (parentFragment as? AddItemToCollectionListener)

        listener?.let {
            listener.onAddItemToCollection(itemId!!, collection)
            dismiss()
        }
    }
}
