/*
 * Lists media collections with their name and item count, and can optionally keep a single
 * selected collection. Incoming lists are wrapped in SelectableWrapper by setAdapterData, and the
 * private data setter carries an existing selection over by id, diffs by id and dispatches the
 * updates. In selectable mode, a row click or selectCollection tells the listener, clears every
 * selected flag, sets the flag on the target and refreshes its row. Without selection, a click
 * only tells the listener. The flags live in the wrappers and are shown through each row view's
 * selected state.
 */
package com.zenveria.android.ui.adapter.collections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.R
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.pieces.SelectableWrapper
import com.zenveria.android.ui.listener.SelectCollectionListener

class CollectionsAdapter(
    val context: Context,
    data: List<MediaCollection>,
    val listener: SelectCollectionListener,
    private val selectable: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The initializer runs before init, so the first assignment from init diffs against this empty
     * list and dispatches only insertions.
     */
    private var data: List<SelectableWrapper<MediaCollection>> = mutableListOf()
        set(value) {
            // Carry the first selected collection over to the new list
            for (oldItem in data) {
                // The outer break stops after the first selected old item, so at most one new item
                // gets its flag set by the carry-over.
                if (oldItem.selected) {
                    for (newItem in value) {
                        if (oldItem.item.id == newItem.item.id) {
                            // For example, if the old wrapper for id 7 was selected and the new
                            // list also holds id 7, that new wrapper is flagged; if id 7 is gone,
                            // no row is selected.
                            newItem.selected = true
                            break
                        }
                    }
                    break
                }
            }

            // The data getter still returns the old list at this point, so the diff compares old
            // against new before field is replaced.
            val diffResult = DiffUtil.calculateDiff(CollectionsDiffCallback(data, value))
            field = value
            diffResult.dispatchUpdatesTo(this)
        }

    init {
        // Receives the constructor's list, not the property, and goes through the setter, so the
        // initial rows are also wrapped and dispatched.
        setAdapterData(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.my_collections_list_item,
            parent,
            false
        )
        return CollectionViewHolder(v)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CollectionViewHolder) {
            val item = data[position]
            holder.setTitle(item.item.name)
                .setCount(item.item.itemsCount.toString())
                .setOnClickListener {
                    // The position is read again at click time because the row may have moved
                    // since binding; NO_POSITION, for a removed or not-yet-laid-out row, makes the
                    // click do nothing.
                    val pos = holder.adapterPosition
                    if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                    val item = data[pos]
                    if (!selectable) {
                        listener.onSelectCollection(item.item)
                    } else if (!item.selected) {
                        listener.onSelectCollection(item.item)
                        // Clearing first keeps a single selected flag, and clearSelected also
                        // refreshes the row that loses it.
                        clearSelected()
                        item.selected = true
                        notifyItemChanged(pos)
                    }
                }

            // This is set on every bind because recycled holders keep the previous row's selected
            // state.
            holder.setSelected(data[position].selected)
        }
    }

    fun setAdapterData(data: List<MediaCollection>) {
        this.data = SelectableWrapper.fromList(data)
    }

    /**
     * Returns false and changes nothing when no wrapper has that id. Unlike a click, it notifies
     * the listener and resets the flag even if that collection is already selected or the adapter
     * is not selectable.
     */
    fun selectCollection(collectionToSelect: MediaCollection): Boolean {
        val elementToSelect = data.find { it.item.id == collectionToSelect.id }
        elementToSelect?.let {
            listener.onSelectCollection(it.item)
            clearSelected()
            it.selected = true
            notifyItemChanged(data.indexOf(it))

            return true
        }

        return false
    }

    /**
     * Only rows whose flag was actually set are cleared and refreshed.
     */
    fun clearSelected() {
        data.forEachIndexed { index, element ->
            if (element.selected) {
                element.selected = false
                notifyItemChanged(index)
            }
        }
    }

    inner class CollectionsDiffCallback(
        private val oldCollections: List<SelectableWrapper<MediaCollection>>,
        private val newCollections: List<SelectableWrapper<MediaCollection>>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldCollections.size

        override fun getNewListSize() = newCollections.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldCollections[oldItemPosition].item.id == newCollections[newItemPosition].item.id

        /**
         * Only the wrapped collection is compared, not the selected flag, so a flag change alone
         * never makes the diff rebind a row.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldCollections[oldItemPosition].item == newCollections[newItemPosition].item
    }

    inner class CollectionViewHolder(
        v: View
    ) : RecyclerView.ViewHolder(v) {
        private val titleTextView = v.findViewById<TextView>(R.id.collection_name_textview)
        private val countTextView = v.findViewById<TextView>(R.id.items_count_textview)

        fun setTitle(title: String): CollectionViewHolder {
            titleTextView.text = title
            return this
        }

        fun setCount(count: String): CollectionViewHolder {
            countTextView.text = count
            return this
        }

        fun setOnClickListener(l: (View) -> Unit): CollectionViewHolder {
            itemView.setOnClickListener(l)
            return this
        }

        fun setSelected(selected: Boolean) {
            itemView.isSelected = selected
        }
    }

}
