/*
 * A grid layout manager that takes each position's span from the page view model's items, caps it
 * at columns, and lays out one extra viewport height on each side so nearby rows are ready before
 * they scroll in.
 */
package com.zenveria.android.features.workspace

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WorkspaceGridLayoutManager(
    private val viewModel: WorkspacePageViewModel?,
    private val columns: Int,
    context: Context,
    spanCount: Int
) : GridLayoutManager(context, spanCount) {
    init {
        spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = viewModel?.workspacePageItems?.value?.get(position)?.item
                // Examples with columns = 4: a missing item spans 1, an item with no column span
                // fills all 4, and a span of 6 is capped to 4 on the next line.
                val itemColumnSpan = if (item == null) 1 else item.getColumnSpan() ?: columns
                return if (itemColumnSpan > columns) columns else itemColumnSpan
            }
        }
    }

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        // Index 0 is the start side and index 1 is the end side.
        extraLayoutSpace[0] = height
        extraLayoutSpace[1] = height
    }
}
