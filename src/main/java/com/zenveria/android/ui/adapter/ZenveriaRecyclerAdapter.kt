/*
 * ListAdapter base that binds each position by assigning its item to the holder's data property,
 * which re-renders the holder. swapItemOrders reorders two holders by submitting a swapped copy of
 * the list.
 */
package com.zenveria.android.ui.adapter

import androidx.recyclerview.widget.ListAdapter
import java.util.Collections

abstract class ZenveriaRecyclerAdapter<DATA : Any, VH : ZenveriaRecyclerViewHolder<DATA>>
(
    diff: ZenveriaDiffUtil<DATA>,
    protected val onClick: ((data: DATA) -> Unit)? = null
) : ListAdapter<DATA, VH>(diff) {

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.data = getItem(position)
    }

    fun swapItemOrders(first: VH, second: VH) {
        // currentList is read-only, so a mutable copy is swapped and resubmitted for DiffUtil to
        // compute the move.
        val oldList = currentList.toMutableList()
        Collections.swap(oldList, first.adapterPosition, second.adapterPosition)
        submitList(oldList)
    }
}
