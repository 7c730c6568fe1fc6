/*
 * Lists workspaces, opens a workspace screen when one is tapped, and refreshes on a swipe or a
 * menu action. There are two SwipeRefreshLayouts: one wraps the list and one covers the empty
 * state. The view model observers choose which of the two is visible and copy the loading flag
 * onto both. The view model comes from a custom factory through ViewModelProvider, so it and its
 * data survive configuration changes.
 */
package com.zenveria.android.features.workspace

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenveria.android.R
import com.zenveria.android.ui.activity.ZenveriaKotlinActivity

class WorkspacesActivity : ZenveriaKotlinActivity() {
    private lateinit var adapter: WorkspacesAdapter
    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var emptyRefresh: SwipeRefreshLayout

    /**
     * The factory always builds a WorkspacesViewModel, whatever class is requested, which is why
     * the cast is unchecked. After a rotation, ViewModelProvider returns the existing instance and
     * does not call the factory again.
     */
    private val viewModel: WorkspacesViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return WorkspacesViewModel(application = application) as T
            }
        }).get(WorkspacesViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.workspaces_activity)
        findViewById<Toolbar>(R.id.toolbar)?.apply { setSupportActionBar(this) }
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        refresh = findViewById(R.id.workspaces_refresh)
        emptyRefresh = findViewById(R.id.workspaces_empty_refresh)

        refresh.setOnRefreshListener { viewModel.refresh() }
        emptyRefresh.setOnRefreshListener { viewModel.refresh() }

        // A tap passes the tapped workspace to WorkspaceActivity's intent builder.
        adapter = WorkspacesAdapter {
            startActivity(WorkspaceActivity.createIntent(this, it))
        }
        findViewById<RecyclerView>(R.id.workspaces).apply {
            adapter = this@WorkspacesActivity.adapter
        }

        observeViewModel()

        // Load on a fresh start, or when the view model holds no workspaces yet.
        if (savedInstanceState == null || viewModel.workspaces.value == null) {
            viewModel.load()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.workspaces, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_refresh -> {
                viewModel.refresh()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Up navigation simply finishes this activity instead of moving to a parent screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun observeViewModel() {
        // Both layouts get the same refreshing state, because either one may be the visible one.
        viewModel.isLoading.observe(this, Observer {
            refresh.isRefreshing = it
            emptyRefresh.isRefreshing = it
        })

        viewModel.workspaces.observe(this, Observer {
            adapter.submitList(it)
            // Only one layout is shown at a time: the list when there are workspaces, and the
            // empty layout otherwise. The empty layout still lets the user pull to refresh.
            refresh.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
            emptyRefresh.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        })
    }
}
