/*
 * Creates a CollectionShareViewModel from the share dialog's collection and its
 * collectionShareToUpdate, both read when the view model is first built.
 */
package com.zenveria.android.ui.fragment.collections

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenveria.android.viewmodel.CollectionShareViewModel

class CollectionShareViewModelFactory(private val application: Application,
                                      private val lambda: CollectionShareViewModelProvider)
    : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel > create(modelClass: Class<T>): T {
        // modelClass is ignored, so only CollectionShareViewModel may be requested here.
        return CollectionShareViewModel(application, lambda.hostFragment.collection,
            lambda.hostFragment.collectionShareToUpdate) as T
    }
}
