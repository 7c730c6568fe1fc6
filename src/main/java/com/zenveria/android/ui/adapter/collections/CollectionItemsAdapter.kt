/*
 * Shows a list of MediaItem rows, each with a title and a thumbnail loaded asynchronously. A tap
 * on a row goes to the select listener, and the optional image button goes to the popup-menu
 * listener. Assigning a new list to data compares it with the previous list through
 * ItemsDiffCallback, so the RecyclerView gets targeted insert, remove, move and change
 * notifications instead of a full refresh. The inner view holder exposes setters that return the
 * holder itself, so onBindViewHolder can chain them.
 */
package com.zenveria.android.ui.adapter.collections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.R
import com.zenveria.android.pieces.MediaItem
import com.zenveria.android.ui.DrawableManager
import com.zenveria.android.ui.listener.OpenCollectionItemPopupMenuListener
import com.zenveria.android.ui.listener.SelectCollectionItemListener

class CollectionItemsAdapter(
    val context: Context,
    data: List<MediaItem>,
    private val selectCollectionItemListener: SelectCollectionItemListener,
    private val openCollectionItemPopupMenuListener: OpenCollectionItemPopupMenuListener?,
    val drawableManager: DrawableManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: List<MediaItem> = data
        set(value) {
            // The diff is computed against the old list before the field changes, and the field is
            // replaced before dispatching. Rebinds triggered by the notifications therefore read
            // the new list. For example, if the old list is [A, B] and the new list is [B], one
            // removal at position 0 is dispatched, provided B equals its old counterpart.
            val diffResult = DiffUtil.calculateDiff(ItemsDiffCallback(field, value))
            field = value
            diffResult.dispatchUpdatesTo(this)
        }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return CollectionItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.collection_items_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is CollectionItemViewHolder) {
            val mediaItem = data[position]
            holder.setTitle(mediaItem.title)
                .setThumbnail(mediaItem.imageUrl)
                .setOnClickListener { selectCollectionItemListener.onSelectCollectionItem(mediaItem) }
            // The popup listener is fixed for the adapter's lifetime, so every recycled holder
            // takes the same branch. Either the button is wired on each bind, or it is hidden.
            openCollectionItemPopupMenuListener?.let { listener ->
                holder.setOnImageButtonClickListener {
                    listener.onPopupMenuClicked(it, mediaItem)
                }
            } ?: run {
                holder.hideImageButton()
            }
        }
    }

    /**
     * The holder is inner so that setThumbnail can reach the adapter's drawableManager and
     * context.
     */
    inner class CollectionItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        private val titleTextView: TextView = v.findViewById(R.id.collection_item_name_textview)
        private val thumbnailImageView: ImageView =
            v.findViewById(R.id.collection_item_thumbnail_imageview)
        private val imageButton: ImageView = v.findViewById(R.id.collection_item_imagebutton)

        fun setTitle(text: String?): CollectionItemViewHolder {
            titleTextView.text = text
            return this
        }

        fun setThumbnail(imageUrl: String): CollectionItemViewHolder {
            // The default thumbnail is passed as the placeholder, and the target size is the pixel
            // value of the collection_item_thumbnail_size dimension.
            drawableManager.setImageAsync(
                thumbnailImageView,
                R.drawable.defaultthumb,
                imageUrl,
                context.resources.getDimensionPixelSize(R.dimen.collection_item_thumbnail_size)
            )
            return this
        }

        fun setOnClickListener(l: (View) -> Unit): CollectionItemViewHolder {
            itemView.setOnClickListener { l(it) }
            return this
        }

        fun setOnImageButtonClickListener(l: (View) -> Unit): CollectionItemViewHolder {
            imageButton.setOnClickListener { l(it) }
            return this
        }

        fun hideImageButton(): CollectionItemViewHolder {
            // INVISIBLE keeps the button's layout space, so rows look the same whether or not a
            // popup listener is present.
            imageButton.visibility = View.INVISIBLE
            return this
        }
    }

    inner class ItemsDiffCallback(
        private val oldItems: List<MediaItem>,
        private val newItems: List<MediaItem>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldItems.size
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        /**
         * Identity relies on MediaItem's equals. When an item equals its old counterpart but its
         * title or imageUrl differs, it is reported as a change rather than as a removal plus an
         * insertion.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }

        /**
         * Only title and imageUrl are compared because they are the only fields onBindViewHolder
         * displays. A difference in any other field triggers no rebind.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition].title == newItems[newItemPosition].title
                    && oldItems[oldItemPosition].imageUrl == newItems[newItemPosition].imageUrl
        }
    }

}
