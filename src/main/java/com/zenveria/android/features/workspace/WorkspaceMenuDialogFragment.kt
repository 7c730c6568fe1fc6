/*
 * A menu dialog that shows the workspace title and the current page. newInstance parcels both into
 * the arguments, and lazy properties read them back on first use. Tapping the page entry or the
 * exit entry dismisses the dialog, then calls the host through WorkspaceMenuListener. The listener
 * is set in onAttach and cleared in onDetach.
 */
package com.zenveria.android.features.workspace

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenveria.android.R

class WorkspaceMenuDialogFragment : WorkspaceMenuDialogFragmentBase() {
    // Listener
    private var listener: WorkspaceMenuListener? = null

    // Workspace
    private val workspace: Workspace by lazy { arguments!!.getParcelable<Workspace>(ArgumentWorkspace)!! }

    // Page
    private val page: WorkspacePage by lazy { arguments!!.getParcelable<WorkspacePage>(ArgumentPage)!! }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.workspace_menu, container, false)
        view.findViewById<TextView>(R.id.workspace_menu_title).text = workspace.metadata.title ?: ""
        view.findViewById<TextView>(R.id.workspace_menu_selected_page).run {
            // The label uses the page title, then the workspace title, then an empty string.
            text = getString(R.string.workspace_menu_pages, page.metadata.title ?: workspace.metadata.title ?: "")
            setOnClickListener {
                dismiss()
                // The safe call skips the callback when no host is attached.
                listener?.showPagesMenu()
            }
        }
        view.findViewById<TextView>(R.id.workspace_menu_exit).run {
            setOnClickListener {
                dismiss()
                listener?.closeWorkspace()
            }
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement WorkspaceMenuListener causes a ClassCastException here;
        // WorkspaceActivity implements it.
        listener = context as WorkspaceMenuListener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    companion object {
        private const val ArgumentWorkspace = "WorkspacePageFragment.Workspace"
        private const val ArgumentPage = "WorkspacePageFragment.PageSlug"

        /**
         * Values are passed as arguments rather than constructor parameters, so they survive when
         * the system recreates the fragment.
         */
        fun newInstance(workspace: Workspace, page: WorkspacePage): WorkspaceMenuDialogFragment {
            val dialogFragment = WorkspaceMenuDialogFragment()
            dialogFragment.arguments = Bundle().apply {
                putParcelable(ArgumentWorkspace, workspace)
                putParcelable(ArgumentPage, page)
            }
            return dialogFragment
        }
    }
}
