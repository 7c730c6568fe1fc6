/*
 * DiffUtil callback base that treats items whose equals() match as unchanged in content, leaving
 * areItemsTheSame to subclasses.
 */
package com.zenveria.android.ui.adapter

import androidx.recyclerview.widget.DiffUtil

abstract class ZenveriaDiffUtil<DATA : Any> : DiffUtil.ItemCallback<DATA>() {
    override fun areContentsTheSame(oldItem: DATA, newItem: DATA): Boolean = oldItem == newItem
}
