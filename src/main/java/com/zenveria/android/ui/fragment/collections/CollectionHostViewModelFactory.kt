/*
 * Creates the CollectionHostViewModel for the provider's host fragment, passing the
 * MediaCollection stored in that fragment's arguments.
 */
package com.zenveria.android.ui.fragment.collections

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.viewmodel.CollectionHostViewModel

class CollectionHostViewModelFactory(private val application: Application,
                                     private val lambda: CollectionHostViewModelProvider)
    : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel > create(modelClass: Class<T>): T {
        // modelClass is ignored; arguments must be set and hold a MediaCollection under
        // selectedCollection, else this throws.
        return CollectionHostViewModel(application,
                lambda.hostFragment.arguments!!.getSerializable("selectedCollection") as MediaCollection) as T
    }
}
