/*
 * Handles clicks on the shared-collection header button by showing or hiding the message text and
 * changing the button label to match. It reaches the fragment's views through the observer it was
 * created with.
 */
package com.zenveria.android.ui.fragment.collections

import android.view.View

import com.zenveria.android.R
import com.zenveria.android.model.collections.MediaCollection

internal class SharedCollectionMessageToggle(
    private val closure: SharedCollectionHeaderObserver,
    private val collection: MediaCollection
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Only GONE counts as hidden, so a VISIBLE or INVISIBLE message is set to GONE.
        if (closure.fragment.sharedHeaderMessageTextView?.visibility == View.GONE) {
            closure.fragment.sharedHeaderMessageTextView?.visibility = View.VISIBLE
            closure.fragment.sharedHeaderMessageButton?.text =
                closure.fragment.resources.getString(R.string.hide_message)
        } else {
            closure.fragment.sharedHeaderMessageTextView?.visibility = View.GONE
            closure.fragment.sharedHeaderMessageButton?.text =
                closure.fragment.resources.getString(R.string.show_message)
        }
    }

}
