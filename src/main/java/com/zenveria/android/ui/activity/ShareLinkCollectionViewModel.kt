/*
 * Loads the media items of one collection off the main thread and publishes them as LiveData. It
 * first fetches the item ids stored for the collection, then resolves each id into a MediaItem.
 */
package com.zenveria.android.ui.activity

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.zenveria.android.model.ItemId
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.pieces.MediaItem
import com.zenveria.android.viewmodel.ZenveriaViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ShareLinkCollectionViewModel(
    application: Application, private val mediaCollection: MediaCollection
) : ZenveriaViewModel(application) {

    val items = MutableLiveData<List<MediaItem>>()

    /**
     * Items keep the order of the ids returned by the database. An empty collection posts an empty
     * list rather than nothing.
     */
    fun load() {
        launch(Dispatchers.IO) {
            val itemIds: List<ItemId> =
                databaseManager.getDatabaseItemsForCollection(mediaCollection.id)
            val itemList = mutableListOf<MediaItem>()

            for (itemId in itemIds) {
                // Items that fail to load are skipped
                val item: MediaItem? = try {
                    mediaManager.getMediaItem(itemId)
                } catch (e: Throwable) {
                    null
                }

                if (item != null) {
                    itemList += item
                }
            }
            // postValue is used because this runs on an IO thread, where setValue is not allowed.
            items.postValue(itemList)
        }
    }
}
