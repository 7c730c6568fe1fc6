/*
 * Resolves the CollectionHostViewModel kept by viewModelFragment, building it from hostFragment's
 * collection if needed.
 */
package com.zenveria.android.ui.fragment.collections

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zenveria.android.viewmodel.CollectionHostViewModel

class CollectionHostViewModelProvider(val viewModelFragment: Fragment, val hostFragment: CollectionHostFragment)
    : Function0<CollectionHostViewModel?> {
    override fun invoke(): CollectionHostViewModel? {
        val application = viewModelFragment.activity?.application

        // No attached activity means no Application, so null is returned.
        if (application != null) {
            val collectionHostViewModelFactory = CollectionHostViewModelFactory(application, this)
            // The factory runs only when this fragment's store holds no instance yet.
            return ViewModelProvider(viewModelFragment, collectionHostViewModelFactory)
                    .get(CollectionHostViewModel::class.java)
        }

        return null
    }
}
