/*
 * Supplies the user's media collections to a screen, fetching them from the injected provider on a
 * background task the first time collections is read.
 */
package com.zenveria.android.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenveria.android.Zenveria
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.network.collections.provider.UserCollectionsProvider
import javax.inject.Inject

class ChooseCollectionViewModel(application: Application) : ZenveriaViewModel(application) {

    @Inject
    lateinit var myCollectionsProvider: UserCollectionsProvider

    init {

        // Injection runs in init, before the lazy value below can start a load that uses the
        // provider.
        Zenveria.getComponent().inject(this)
    }

    // Loading starts the first time the collections are requested
    private val mutableCollections: MutableLiveData<List<MediaCollection>> by lazy {
        MutableLiveData<List<MediaCollection>>().also {

            loadCollections()
        }
    }

    val collections: LiveData<List<MediaCollection>>
        get() = mutableCollections

    private fun loadCollections() {

        Zenveria.executeAsync(Runnable {

            isLoading.postValue(true)

            // postValue is used because this runs off the main thread; isLoading brackets the
            // fetch with true then false.
            mutableCollections.postValue(myCollectionsProvider.getCollections())

            isLoading.postValue(false)
        })
    }
}
