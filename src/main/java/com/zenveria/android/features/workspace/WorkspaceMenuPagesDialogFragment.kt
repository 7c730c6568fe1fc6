/*
 * Shows a dialog that lists workspace pages and reports the tapped one to the host activity. The
 * pages travel in the fragment arguments as a parcelable array, are read back lazily when the view
 * is built, and are then handed to a page adapter. The host must implement the page listener,
 * which is held only between attach and detach.
 */
package com.zenveria.android.features.workspace

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.R

class WorkspaceMenuPagesDialogFragment : WorkspaceMenuDialogFragmentBase() {
    companion object {
        private const val ARG_KEY_PAGES = "WorkspaceMenuPagesDialogFragment.Pages"

        fun newInstance(pages: List<WorkspacePage>): WorkspaceMenuPagesDialogFragment {
            val fragment = WorkspaceMenuPagesDialogFragment()
            val args = Bundle()
            args.putParcelableArray(ARG_KEY_PAGES, pages.toTypedArray())
            fragment.arguments = args
            return fragment
        }
    }

    private var listener: WorkspaceMenuPageListener? = null
    private val pages by lazy {
        // Throws if the fragment was not built through newInstance, because both the arguments and
        // the array are forced non-null.
        arguments!!
            .getParcelableArray(ARG_KEY_PAGES)!!
            .mapTo(ArrayList()) { it as WorkspacePage }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.workspace_menu_pages, container, false)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.workspace_pages)
        val adapter = WorkspaceMenuPageAdapter {
            // Dismisses first and then forwards the page; once detached the listener is null, so
            // the call is skipped.
            dismiss()
            listener?.loadPage(it)
        }
        recyclerView.adapter = adapter
        adapter.submitList(pages)
        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement the listener.
        listener = context as WorkspaceMenuPageListener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }
}
