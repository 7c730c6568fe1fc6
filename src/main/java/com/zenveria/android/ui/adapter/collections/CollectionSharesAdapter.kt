/*
 * Shows collection shares in a RecyclerView, one row per share with its name and a line built from
 * its access type and optional expiry. Tapping a row passes that share to the listener. Assigning
 * a new list to data makes DiffUtil compare it with the old one, matching rows by slug and
 * rebinding only rows whose name, access type or expiration changed. The view holder's setters
 * return the holder, so onBindViewHolder can chain them.
 */
package com.zenveria.android.ui.adapter.collections

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.R
import com.zenveria.android.enums.AccessType
import com.zenveria.android.model.collections.CollectionShare
import com.zenveria.android.ui.listener.SelectCollectionShareListener
import com.zenveria.android.utils.Utils

class CollectionSharesAdapter(
    data: List<CollectionShare>,
    val listener: SelectCollectionShareListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: List<CollectionShare> = data
        set(value) {
            // The diff runs against the old list, which is still in field here; the new list
            // replaces it only after the diff is calculated.
            val diffResult = DiffUtil.calculateDiff(
                SharesDiffCallback(field,
                    value
                )
            )
            field = value
            // The new list must already be stored before dispatching, so the size and rebind calls
            // this triggers read the new list.
            diffResult.dispatchUpdatesTo(this)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.collection_shares_item,
            parent,
            false
        )
        return CollectionShareViewHolder(v)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The adapter creates only this holder type, so the check only narrows the type for the
        // setter calls.
        if (holder is CollectionShareViewHolder) {
            val item = data[position]
            holder.setTitle(item.name)
                .setInfo(item.accessType, item.expiration)
                .setOnClickListener {
                    // The lambda keeps the share bound to this row at bind time; it does not look
                    // the position up again on click.
                    listener.onSelectCollectionShare(item)
                }
        }
    }

    inner class SharesDiffCallback(
        private val oldItems: List<CollectionShare>,
        private val newItems: List<CollectionShare>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldItems.size

        override fun getNewListSize(): Int = newItems.size

        /**
         * Identity is the slug alone, so a share with the same slug at a new index is treated as a
         * move or change, not a remove plus insert.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldItems[oldItemPosition].slug == newItems[newItemPosition].slug

        /**
         * Only the three displayed fields are compared, so a change in any other field of a share
         * does not rebind its row.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oItem = oldItems[oldItemPosition]
            val nItem = newItems[newItemPosition]
            return oItem.name == nItem.name && oItem.accessType == nItem.accessType
                    && oItem.expiration == nItem.expiration
        }
    }

    inner class CollectionShareViewHolder(
        v: View
    ) : RecyclerView.ViewHolder(v) {
        private val titleTextView = v.findViewById<TextView>(R.id.collection_share_name_textview)
        private val infoTextView = v.findViewById<TextView>(R.id.collection_share_info_textview)

        fun setTitle(title: String): CollectionShareViewHolder {
            titleTextView.text = title
            return this
        }

        fun setInfo(accessType: AccessType, expiration: Long): CollectionShareViewHolder {
            val sb = StringBuilder()

            sb.append(
                when (accessType) {
                    AccessType.PUBLIC -> "Public Share"
                    AccessType.PASSWORD -> "Password Share"
                    AccessType.PERMISSIONS -> "Permission Share"
                }
            )

            // Only a positive expiration adds the bullet and date; zero or a negative value gives
            // just the label, e.g. PASSWORD with 0 shows "Password Share".
            if (expiration > 0) sb.append(" \u2022 Expires ${Utils().getFormattedDate(expiration)}")

            infoTextView.text = sb
            return this
        }

        fun setOnClickListener(l: (View) -> Unit): CollectionShareViewHolder {
            itemView.setOnClickListener(l)
            return this
        }
    }

}
