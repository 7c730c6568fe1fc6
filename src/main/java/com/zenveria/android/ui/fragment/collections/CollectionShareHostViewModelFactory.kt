/*
 * Creates a CollectionHostViewModel from the collection property of the share dialog held by
 * CollectionShareHostViewModelProvider.
 */
package com.zenveria.android.ui.fragment.collections

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenveria.android.viewmodel.CollectionHostViewModel

class CollectionShareHostViewModelFactory(private val application: Application,
                                          private val lambda: CollectionShareHostViewModelProvider)
    : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel > create(modelClass: Class<T>): T {
        // modelClass is ignored, so only CollectionHostViewModel may be requested through this
        // factory.
        return CollectionHostViewModel(application, lambda.hostFragment.collection) as T
    }
}
