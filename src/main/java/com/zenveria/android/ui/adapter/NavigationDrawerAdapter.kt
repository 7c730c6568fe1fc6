/*
 * RecyclerView adapter for a navigation drawer list in which each NavigationDrawerItem's type
 * doubles as the layout resource to inflate for its row. setData replaces the whole list, and
 * onCreateViewHolder picks a holder class by that layout id. onBindViewHolder fills only item rows
 * (icon, title and a click forwarded to the listener) and label rows. Divider rows and rows of
 * unknown types are inflated but never bound.
 */
package com.zenveria.android.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.R
import com.zenveria.android.pieces.navigation.NavigationDrawerItem

class NavigationDrawerAdapter(private val listener: OnNavigationItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnNavigationItemClickListener {
        fun onNavigationItemClicked(item: NavigationDrawerItem)
    }

    /**
     * Replaced wholesale by setData; it starts empty, so getItemCount is 0 until data arrives.
     */
    private var data: List<NavigationDrawerItem> = ArrayList()

    fun setData(data: List<NavigationDrawerItem>) {
        this.data = data
        // Signals a full change, so every visible row is rebound rather than diffed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.navigation_drawer_item_view -> ItemViewHolder(view)
            R.layout.navigation_drawer_label_view -> LabelViewHolder(view)
            R.layout.navigation_item_divider_view -> DividerViewHolder(view)
            else -> EmptyViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Divider and empty holders carry no data, so their types fall through with nothing bound.
        when (holder.itemViewType) {
            R.layout.navigation_drawer_item_view -> setupItemViewHolder(
                holder as ItemViewHolder,
                position
            )
            R.layout.navigation_drawer_label_view -> setupLabelViewHolder(
                holder as LabelViewHolder,
                position
            )
        }
    }

    override fun getItemCount(): Int = data.size

    /**
     * The type must name a layout resource, since onCreateViewHolder inflates it directly and
     * matches holders against layout ids.
     */
    override fun getItemViewType(position: Int): Int = data[position].type

    private fun setupItemViewHolder(holder: ItemViewHolder, position: Int) {
        val item = data[position]
        // The click lambda captures this position's item; rebinding a recycled holder replaces the
        // previous listener.
        holder.setIcon(item.iconId)
            .setTitle(item.title)
            .setOnClickListener {
                listener.onNavigationItemClicked(item)
            }
    }

    private fun setupLabelViewHolder(holder: LabelViewHolder, position: Int) {
        holder.setLabel(data[position].title)
    }

    inner class DividerViewHolder(v: View) : RecyclerView.ViewHolder(v)

    inner class LabelViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun setLabel(text: String?): NavigationDrawerAdapter.LabelViewHolder {
            (this.itemView as? TextView)?.text = text
            return this
        }
    }

    inner class EmptyViewHolder(v: View) : RecyclerView.ViewHolder(v)

    inner class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        /**
         * Looked up once when the holder is created, so rebinding only sets values on cached
         * views.
         */
        private val iconImageView: ImageView =
            v.findViewById(R.id.navigation_drawer_item_icon_imageview)
        private val titleTextView: TextView =
            v.findViewById(R.id.navigation_drawer_item_title_textview)

        fun setTitle(text: String?): NavigationDrawerAdapter.ItemViewHolder {
            titleTextView.text = text
            return this
        }

        fun setIcon(@DrawableRes drawableId: Int): NavigationDrawerAdapter.ItemViewHolder {
            iconImageView.setImageResource(drawableId)
            return this
        }

        /**
         * Wraps the Kotlin lambda in a View click listener; each call replaces the one set before.
         */
        fun setOnClickListener(l: (v: View) -> Unit): NavigationDrawerAdapter.ItemViewHolder {
            itemView.setOnClickListener { v -> l(v) }
            return this
        }
    }
}
