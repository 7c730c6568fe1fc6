/*
 * Backs a screen that shows one media collection. It keeps the collection, its resolved items and
 * its outgoing shares in LiveData, and runs each provider or network call on a background task.
 * Most actions read the collection from collectionLiveData when called, then pass the work to
 * doLoad, which sets isLoading around it. A successful change posts a one-shot collectionUpdated
 * event, and user-facing text goes out through messageToShow. updateCollection swaps in a
 * different collection and reloads items and shares.
 */
package com.zenveria.android.viewmodel

import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenveria.android.Zenveria
import com.zenveria.android.R
import com.zenveria.android.enums.AccessType
import com.zenveria.android.exception.ItemNotFoundException
import com.zenveria.android.model.ItemId
import com.zenveria.android.model.collections.CollectionShare
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.model.collections.SharePermission
import com.zenveria.android.model.collections.SharedInMediaCollection
import com.zenveria.android.network.INetworkManager
import com.zenveria.android.network.collections.provider.SharedInCollectionsProvider
import com.zenveria.android.network.collections.provider.SharedOutCollectionsProvider
import com.zenveria.android.network.collections.provider.UserCollectionsProvider
import com.zenveria.android.pieces.LiveDataEvent
import com.zenveria.android.pieces.MediaItem
import com.zenveria.android.ui.DrawableManager
import javax.inject.Inject

/**
 * The initial collection comes in as a constructor argument, so the instance has to be built by a
 * factory that supplies it along with the Application.
 */
class CollectionHostViewModel(application: Application, collection: MediaCollection) :
    ZenveriaViewModel(application) {

    private val collectionLiveData = MutableLiveData(collection)
    @Volatile
    private var currentCollection: MediaCollection? = collection
    private val collectionItemsLiveData = MutableLiveData<List<MediaItem>>()
    private val collectionSharesLiveData = MutableLiveData<List<CollectionShare>>()
    /**
     * Nullable because the actions pass collectionLiveData.value, which may be null.
     */
    private val collectionUpdatedLiveData = MutableLiveData<LiveDataEvent<MediaCollection?>>()
    private val shareEmailIntentGeneratedLiveData = MutableLiveData<LiveDataEvent<Intent>>()

    val collection: LiveData<MediaCollection>
        get() = collectionLiveData

    val collectionItems: LiveData<List<MediaItem>>
        get() = collectionItemsLiveData

    val collectionShares: LiveData<List<CollectionShare>>
        get() = collectionSharesLiveData

    val collectionUpdated: LiveData<LiveDataEvent<MediaCollection?>>
        get() = collectionUpdatedLiveData

    val shareEmailIntentGenerated: LiveData<LiveDataEvent<Intent>>
        get() = shareEmailIntentGeneratedLiveData

    @Inject
    lateinit var myCollectionsProvider: UserCollectionsProvider

    @Inject
    lateinit var sharedInCollectionsProvider: SharedInCollectionsProvider

    @Inject
    lateinit var sharedOutCollectionsProvider: SharedOutCollectionsProvider

    @Inject
    lateinit var drawableManager: DrawableManager

    @Inject
    lateinit var networkManager: INetworkManager

    init {
        // Must run before doLoad, because the loaders use the lateinit providers.
        Zenveria.getComponent().inject(this)
        // Items load before shares in one task, so a throw from loadCollectionItems, which doLoad
        // swallows, also skips the share load.
        doLoad {
            loadCollectionItems()
            loadCollectionShares()
        }
    }

    fun renameCollection(name: String) {
        // The collection is read at call time on the calling thread, so a later updateCollection
        // does not change which collection this action targets.
        val collection = collectionLiveData.value
        // With no collection held, the slug falls back to null and the id to -1L. The event below
        // carries the collection as it was before the rename.
        val updatedCollection = MediaCollection(name, collection?.slug, collection?.id ?: -1L)
        doLoad {
            myCollectionsProvider.updateCollectionName(updatedCollection)
            collectionUpdatedLiveData.postValue(LiveDataEvent(collection))
        }
    }

    fun deleteCollection() {
        val collection = collectionLiveData.value
        doLoad {
            myCollectionsProvider.deleteCollection(collection)
            collectionUpdatedLiveData.postValue(LiveDataEvent(collection))
        }
    }

    fun removeSharedCollection() {
        val collection = collectionLiveData.value
        doLoad {
            // Shared-in collections are removed by slug through the shared-in provider rather than
            // deleted through the user provider.
            sharedInCollectionsProvider.removeCollection(collection?.slug)
            collectionUpdatedLiveData.postValue(LiveDataEvent(collection))
        }
    }

    fun removeItemFromCollection(item: MediaItem) {
        val collection = collectionLiveData.value
        doLoad {
            myCollectionsProvider.deleteItemFromCollection(collection, item.itemId)
            collectionUpdatedLiveData.postValue(LiveDataEvent(collection))
        }
    }

    fun addItemToCollection(itemId: ItemId, collection: MediaCollection) {
        // Runs outside doLoad, so isLoading is not toggled, and only ItemNotFoundException is
        // caught here.
        Zenveria.executeAsync {
            val context: Context = getApplication()
            val resources = context.resources
            // If the item can't be resolved, the generic R.string.item label is used so the
            // message can still be built.
            val itemTitle = try {
                val mediaItem: MediaItem = mediaManager.getMediaItem(itemId)
                mediaItem.title
            } catch (e: ItemNotFoundException) {
                resources.getString(R.string.item)
            }
            val added = UserCollectionsProvider.getInstance().addItemToCollection(collection, itemId)
            // For an item titled A and a collection named B, the message is A, then the chosen
            // string, then B, joined by single spaces.
            val msg =
                "$itemTitle ${context.resources.getString(if (added) R.string.item_added else R.string.item_in_collection)} ${collection.name}"
            messageToShow.postValue(LiveDataEvent(msg))
            // The event carries the collection argument, which may differ from the collection this
            // screen holds.
            collectionUpdatedLiveData.postValue(LiveDataEvent(collection))
        }
    }

    fun addShareToCollection(
        name: String,
        expiration: Long,
        message: String?,
        accessType: AccessType,
        permissions: Collection<SharePermission?>?,
        password: String?,
    ) {
        val collection = collectionLiveData.value
        doLoad {
            // The slug is null when no collection is held. Only the Boolean second of the returned
            // pair is used.
            val response = networkManager.addShare(
                collection?.slug,
                name,
                expiration,
                message,
                accessType,
                permissions,
                password
            )
            val success = response.second
            val context: Context = getApplication()
            val resources = context.resources
            // A message is posted on both outcomes, but the update event is posted only on
            // success.
            messageToShow.postValue(
                LiveDataEvent(
                    resources.getString(
                        if (success) {
                            R.string.share_collection_success
                        } else {
                            R.string.share_not_added
                        }
                    )
                )
            )
            if (success) {
                collectionUpdatedLiveData.postValue(LiveDataEvent(collection))
            }
        }
    }

    fun updateCollectionShare(
        name: String,
        shareSlug: String,
        expiration: Long,
        message: String?,
        accessType: AccessType,
        permissions: Collection<SharePermission?>?,
        password: String?,
    ) {
        val collection = collectionLiveData.value
        doLoad {
            val update = sharedOutCollectionsProvider.updateCollectionShare(
                collection?.slug,
                name,
                shareSlug,
                expiration,
                message,
                accessType,
                permissions,
                password
            )
            val updated = update.second
            // Unlike addShareToCollection, success posts no message, and only a failure shows
            // share_update_error.
            if (updated) {
                collectionUpdatedLiveData.postValue(LiveDataEvent(collection))
            } else {
                val context: Context = getApplication()
                val msg = context.resources.getString(R.string.share_update_error)
                messageToShow.postValue(LiveDataEvent(msg))
            }
        }
    }

    fun deleteCollectionShare(shareSlug: String) {
        val collection = collectionLiveData.value
        doLoad {
            val removed = sharedOutCollectionsProvider.removeShare(collection?.slug, shareSlug)
            // On failure the update event is not sent and share_delete_error is shown instead.
            if (removed) {
                collectionUpdatedLiveData.postValue(LiveDataEvent(collection))
            } else {
                val context: Context = getApplication()
                val msg = context.resources.getString(R.string.share_delete_error)
                messageToShow.postValue(LiveDataEvent(msg))
            }
        }
    }

    fun updateCollection(collectionToUpdate: MediaCollection) {
        doLoad {
            // Set before the loaders run because they read currentCollection, and the value posted
            // to collectionLiveData may not be applied yet.
            currentCollection = collectionToUpdate
            collectionLiveData.postValue(collectionToUpdate)
            loadCollectionItems()
            loadCollectionShares()
        }
    }

    fun generateShareEmailIntent() {
        val collection = collectionLiveData.value
        // Uses the items last delivered to collectionItemsLiveData. If loading hasn't finished,
        // this is null and the email body stays empty.
        val collectionItems = collectionItemsLiveData.value
        doLoad {
            val sb = StringBuilder()
            if (collectionItems != null) {
                for (item in collectionItems) {
                    // webSiteUrl takes priority over url. An item with an empty webSiteUrl and a
                    // non-empty url uses url, and with both empty the link is null.
                    val webPageURL = when {
                        !TextUtils.isEmpty(item.webSiteUrl) -> item.webSiteUrl
                        !TextUtils.isEmpty(item.url) -> item.url
                        else -> null
                    }
                    // Items whose canShare() is false are left out. Each included item adds title,
                    // description and link lines followed by a blank line.
                    if (item.canShare()) {
                        sb.apply {
                            append("\n")
                            append(item.title)
                            append("\n")
                            append(item.description)
                            append("\n")
                            append(webPageURL)
                            append("\n\n")
                        }
                    }
                }
            }
            val emailIntent = Intent(Intent.ACTION_SEND).apply {
                // The message/rfc822 type points the chooser toward email apps.
                type = "message/rfc822"
                putExtra(Intent.EXTRA_SUBJECT, collection?.name)
                putExtra(Intent.EXTRA_TEXT, sb.toString())
            }
            shareEmailIntentGeneratedLiveData.postValue(LiveDataEvent(emailIntent))
        }
    }

    private fun loadCollectionItems() {
        val collection = currentCollection
        // Shared-in collections resolve their ids through the shared-in provider. Every other
        // collection, including null, goes to the user provider.
        val ids: List<ItemId> = if (collection is SharedInMediaCollection) {
            sharedInCollectionsProvider.getCollectionItems(collection)
        } else {
            myCollectionsProvider.getCollectionItems(collection)
        }
        // Ids that don't resolve to a media item are logged and skipped, so the posted list can be
        // shorter than ids.
        val items: MutableList<MediaItem> = ArrayList(ids.size)
        for (itemId in ids) {
            try {
                val item = mediaManager.getMediaItem<MediaItem>(itemId)
                items.add(item)
            } catch (e: ItemNotFoundException) {
                logger.e(e)
            }
        }
        collectionItemsLiveData.postValue(items)
    }

    private fun loadCollectionShares() {
        val collection = currentCollection
        // Shares are fetched by slug through the same provider, whatever kind of collection is
        // held.
        val shares = sharedOutCollectionsProvider.getShares(collection?.slug)
        collectionSharesLiveData.postValue(shares)
    }

    /**
     * Runs the loader on Zenveria's async executor with isLoading true for its duration. Any
     * Throwable is caught and dropped, so isLoading goes back to false even when the loader fails,
     * and no error is reported.
     */
    private fun doLoad(loader: Runnable) {
        Zenveria.executeAsync {
            isLoading.postValue(true)
            try {
                loader.run()
            } catch (t: Throwable) {
                /* no op */
            }
            isLoading.postValue(false)
        }
    }
}
