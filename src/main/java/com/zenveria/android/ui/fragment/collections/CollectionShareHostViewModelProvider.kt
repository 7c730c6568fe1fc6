/*
 * Lets the share dialog reach the CollectionHostViewModel of the fragment that shows it, creating
 * one from the dialog's collection only if that store has none.
 */
package com.zenveria.android.ui.fragment.collections

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zenveria.android.viewmodel.CollectionHostViewModel

class CollectionShareHostViewModelProvider(val viewModelFragment: Fragment, val hostFragment: CollectionShareDialogFragment)
    : Function0<CollectionHostViewModel?> {
    override fun invoke(): CollectionHostViewModel? {
        val application = viewModelFragment.activity?.application

        // Null is returned without an attached activity; without a parent fragment the dialog's
        // own store is used instead.
        if (application != null) {
            val collectionHostViewModelFactory = CollectionShareHostViewModelFactory(application, this)
            // the collection's view model is the one of the host fragment that shows this dialog
            return ViewModelProvider(viewModelFragment.parentFragment ?: viewModelFragment, collectionHostViewModelFactory)
                .get(CollectionHostViewModel::class.java)
        }

        return null
    }
}
