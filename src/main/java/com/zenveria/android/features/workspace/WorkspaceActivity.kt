/*
 * Hosts one workspace. createIntent puts only a workspace slug into the intent, and onCreate
 * passes that slug to the view model's load. When the workspace data arrives, an observer adds its
 * home page to an empty fragment container. The menu dialogs call back through
 * WorkspaceMenuListener and WorkspaceMenuPageListener into showPagesMenu, loadPage and
 * closeWorkspace. Each of these reads the view model's current workspace value and does nothing
 * until a value exists.
 */
package com.zenveria.android.features.workspace

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zenveria.android.R
import com.zenveria.android.ui.activity.ZenveriaKotlinActivity

class WorkspaceActivity : ZenveriaKotlinActivity(), WorkspaceMenuListener, WorkspaceMenuPageListener {
    /**
     * The factory builds the view model with the application and is used only when
     * ViewModelProvider has no stored instance for this activity, so one instance lasts across
     * configuration changes.
     */
    private val viewModel: WorkspaceViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return WorkspaceViewModel(application) as T
            }
        }).get(WorkspaceViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.workspace_activity)
        findViewById<FloatingActionButton>(R.id.workspace_menu).setOnClickListener { showMenu() }
        observeViewModel()
        // The activity must be started with the extra from createIntent; missing extras or a
        // missing string throw a NullPointerException here.
        viewModel.load(intent.extras!!.getString(ExtraWorkspace)!!)
    }

    override fun onResume() {
        super.onResume()
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, and it is set
        // again on every resume.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Show the pages hierarchy menu.
     */
    override fun showPagesMenu() {
        // This does nothing until the workspace has loaded, because the pages dialog needs the
        // page list.
        val workspaceView = viewModel.workspace.value ?: return
        WorkspaceMenuPagesDialogFragment.newInstance(workspaceView.pages).show(supportFragmentManager, "main_menu_pages")
    }
    /**
     * Leave the workspace.
     */
    override fun closeWorkspace() {
        finish()
    }

    /**
     * Load a specific page from the workspace.
     */
    override fun loadPage(page: WorkspacePage) {
        val workspacePageView = viewModel.workspace.value ?: return
        val currentSection = supportFragmentManager.findFragmentById(R.id.workspace_fragment_container) as? WorkspacePageFragment
        // Choosing the page that is already shown returns early, so reselecting it adds no
        // duplicate back-stack entry.
        if (page.slug == currentSection?.page?.slug) return
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = WorkspacePageFragment.newInstance(workspacePageView.workspace, workspacePageView.pages, page.slug)
        // The first page is added without a back-stack entry, so Back from it leaves the activity.
        // Later pages replace the shown page and push an entry named after the page title, so Back
        // returns to the previous page.
        if (currentSection != null) {
            transaction.replace(R.id.workspace_fragment_container, fragment)
            transaction.addToBackStack(page.metadata.title)
        } else {
            transaction.add(R.id.workspace_fragment_container, fragment)
        }
        transaction.commit()
    }

    /**
     * Observe view model's live data.
     */
    private fun observeViewModel() {
        viewModel.workspace.observe(this, Observer {
            // When the activity is recreated, the fragment manager restores the shown page, so
            // showingPage is true and the home page is not loaded over it. Later emissions are
            // skipped for the same reason.
            if (!showingPage()) loadPage(it.homePage)
        })
    }

    /**
     * Check whether any page is pushed into fragment container.
     */
    private fun showingPage(): Boolean = supportFragmentManager.findFragmentById(R.id.workspace_fragment_container) != null

    /**
     * Show the workspace menu dialog.
     */
    private fun showMenu() {
        val workspaceView = viewModel.workspace.value ?: return
        // The menu needs the current page, so a tap does nothing while the container holds no
        // WorkspacePageFragment.
        val currentSection = supportFragmentManager.findFragmentById(R.id.workspace_fragment_container) as? WorkspacePageFragment ?: return
        WorkspaceMenuDialogFragment.newInstance(workspaceView.workspace, currentSection.page).show(supportFragmentManager, "main_menu")
    }

    companion object {
        private const val ExtraWorkspace = "WorkspaceActivity.Workspace"

        fun createIntent(context: Context, workspace: Workspace): Intent {
            val intent = Intent(context, WorkspaceActivity::class.java)
            intent.putExtra(ExtraWorkspace, workspace.slug)
            return intent
        }
    }
}
