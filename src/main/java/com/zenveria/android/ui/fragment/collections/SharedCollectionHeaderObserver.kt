/*
 * Observes a collection and updates the shared-header views of a CollectionTabItemsFragment on
 * each change. The header is hidden for anything not shared in. Otherwise it shows the sharer and,
 * when there is a message, a button wired to SharedCollectionMessageToggle. Each view is a
 * nullable fragment property, so updates skip views that are absent.
 */
package com.zenveria.android.ui.fragment.collections

import android.view.View
import androidx.lifecycle.Observer

import com.zenveria.android.R
import com.zenveria.android.Zenveria
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.model.collections.SharedInMediaCollection

/**
 * Shows the header of a collection shared with the user: who shared it and, behind a button,
 * their message (shown open the first time the collection is opened).
 */
internal class SharedCollectionHeaderObserver(
    val fragment: CollectionTabItemsFragment
) : Observer<MediaCollection> {

    override fun onChanged(collection: MediaCollection?) {
        // A null collection also fails this check and hides the header.
        if (collection !is SharedInMediaCollection) {
            fragment.sharedHeaderLayout?.visibility = View.GONE
            return
        }
        fragment.sharedHeaderLayout?.visibility = View.VISIBLE
        // A missing sharer is formatted as an empty name.
        fragment.sharedHeaderFromTextView?.text =
            fragment.resources.getString(R.string.collection_shared_by, collection.sharedBy ?: "")

        val message = collection.message
        // Null and empty messages both hide the button and the text.
        if (message.isNullOrEmpty()) {
            fragment.sharedHeaderMessageButton?.visibility = View.GONE
            fragment.sharedHeaderMessageTextView?.visibility = View.GONE
            return
        }
        fragment.sharedHeaderMessageTextView?.text = message
        fragment.sharedHeaderMessageButton?.visibility = View.VISIBLE
        // A new toggle is attached on every change, so it always holds the latest collection.
        fragment.sharedHeaderMessageButton?.setOnClickListener(
            SharedCollectionMessageToggle(this, collection)
        )
        // If the message was shown before, it starts collapsed. Otherwise it starts open, and the
        // flag is recorded through Zenveria.executeAsync instead of inside onChanged.
        if (collection.isMessageShown) {
            fragment.sharedHeaderMessageTextView?.visibility = View.GONE
            fragment.sharedHeaderMessageButton?.text = fragment.resources.getString(R.string.show_message)
        } else {
            fragment.sharedHeaderMessageTextView?.visibility = View.VISIBLE
            fragment.sharedHeaderMessageButton?.text = fragment.resources.getString(R.string.hide_message)
            Zenveria.executeAsync { collection.updateMessageIsShown() }
        }
    }
}
