/*
 * Carries a collection and an optional existing share into a share screen's view model, with no
 * logic of its own.
 */
package com.zenveria.android.viewmodel

import android.app.Application
import com.zenveria.android.model.collections.CollectionShare
import com.zenveria.android.model.collections.MediaCollection

class CollectionShareViewModel(
    application: Application,
    val collection: MediaCollection,
    val collectionShareToUpdate: CollectionShare?,
) : ZenveriaViewModel(application)
