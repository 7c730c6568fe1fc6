/*
 * Resolves the CollectionShareViewModel kept by viewModelFragment itself, unlike the host view
 * model, which lives in the parent fragment, and builds it from hostFragment's fields when absent.
 */
package com.zenveria.android.ui.fragment.collections

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zenveria.android.viewmodel.CollectionShareViewModel

class CollectionShareViewModelProvider(val viewModelFragment: Fragment, val hostFragment: CollectionShareDialogFragment)
    : Function0<CollectionShareViewModel?> {
    override fun invoke(): CollectionShareViewModel? {
        val application = viewModelFragment.activity?.application

        // Null is returned when no activity is attached.
        if (application != null) {
            val collectionShareViewModelFactory = CollectionShareViewModelFactory(application, this)
            return ViewModelProvider(viewModelFragment, collectionShareViewModelFactory)
                    .get(CollectionShareViewModel::class.java)
        }

        return null
    }
}
