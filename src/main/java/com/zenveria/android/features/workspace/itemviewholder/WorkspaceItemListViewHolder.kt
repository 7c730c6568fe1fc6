/*
 * Base class for workspace rows that hold a list of elements. setupItemList puts a new
 * RecyclerView into the row's container and gives it a layout based on the display type: a grid, a
 * divided linear table, or an overridable hook for any other type. setItems then attaches a fresh
 * adapter holding the elements. Callers must call setupItemList before setItems, because
 * recyclerView stays null until the first setup. clearUI only detaches the adapter, while
 * showError removes the list view from the container.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.R
import com.zenveria.android.features.workspace.WorkspacePageViewModel
import com.zenveria.android.pieces.AbstractElement
import kotlin.math.min

abstract class WorkspaceItemListViewHolder(
    layoutId: Int,
    parent: ViewGroup,
    viewModel: WorkspacePageViewModel,
    protected val onItemClick: (AbstractElement) -> Unit
) : WorkspaceItemViewHolder(layoutId, parent, viewModel, null) {
    protected var recyclerView: RecyclerView? = null
    protected val recyclerViewHolder: ViewGroup = itemView.findViewById(R.id.workspace_page_row_item_items)

    protected fun setupItemList(displayType: ItemsDisplayType) {
        showRecyclerView(createRecyclerView(displayType))
        when (displayType) {
            is ItemsDisplayType.Grid -> {
                val maxColumns = itemView.context.resources.getInteger(R.integer.workspace_items_grid_columns)
                // The item's column span caps the resource column count. For example, a maximum of
                // 3 with a span of 2 gives 2 columns, while a null span becomes Int.MAX_VALUE and
                // gives 3.
                val columns = min(maxColumns, data!!.item!!.getColumnSpan() ?: Int.MAX_VALUE)
                recyclerView!!.layoutManager = GridLayoutManager(itemView.context, columns)
            }
            ItemsDisplayType.Table -> {
                val layoutManager = LinearLayoutManager(itemView.context)
                recyclerView!!.layoutManager = layoutManager
                // Each setup creates a new RecyclerView, so this divider is added once per list
                // rather than stacking on rebinds.
                recyclerView!!.addItemDecoration(
                    DividerItemDecoration(itemView.context, layoutManager.orientation).apply {
                        val dividerDrawable = ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.workspace_items_table_divider
                        )
                        // If the drawable can't be loaded, the decoration keeps its default
                        // divider.
                        if (dividerDrawable != null) setDrawable(dividerDrawable)
                    }
                )
            }
            else -> setupOtherItemListType(displayType)
        }
    }

    /**
     * Display types other than Grid and Table get no layout manager here unless a subclass sets
     * one.
     */
    protected open fun setupOtherItemListType(displayType: ItemsDisplayType) {
        // Do nothing
    }

    protected fun setItems(
        displayType: ItemsDisplayType,
        items: List<AbstractElement>,
        click: (AbstractElement) -> Unit = onItemClick
    ) {
        // Each call builds a new adapter. The click handler defaults to the constructor's
        // onItemClick, but callers can pass a different one.
        val adapter = WorkspaceItemAdapter(viewModel, displayType, click)
        adapter.submitList(items)
        recyclerView!!.adapter = adapter
    }

    override fun clearUI() {
        // The RecyclerView stays in the container; only its adapter is dropped.
        recyclerView?.adapter = null
    }

    private fun showRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView

        // Clearing the container first leaves exactly one list view in it after a rebind.
        recyclerViewHolder.removeAllViews()
        recyclerViewHolder.addView(recyclerView)
    }

    /**
     * Open so subclasses can supply their own RecyclerView for a given display type.
     */
    protected open fun createRecyclerView(displayType: ItemsDisplayType): RecyclerView {
        return RecyclerView(itemView.context)
    }

    override fun showError(errorId: Int) {
        // The recyclerView field still points to the removed view until the next setupItemList
        // replaces it.
        recyclerView?.visibility = View.GONE
        recyclerViewHolder.removeAllViews()
        super.showError(errorId)
    }
}
