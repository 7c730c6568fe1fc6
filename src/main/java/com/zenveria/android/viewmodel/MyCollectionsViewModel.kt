/*
 * Keeps the state for a collections screen: the user's own and shared-in collections, the current
 * user, and one-time selection events. Reading `collections` or `currentUser` for the first time
 * starts a background load, and each load delivers its result with postValue. Collections are
 * reloaded by `refreshCollections`, by `onCollectionUpdated`, and after `addNewCollection`
 * succeeds. Each reload also checks whether the collection held in `collectionSelected` still
 * exists, and posts either an update or a removal event. The selection methods only wrap their
 * arguments in `LiveDataEvent` and post them for observers.
 */
package com.zenveria.android.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenveria.android.Zenveria
import com.zenveria.android.enums.DirectoryType
import com.zenveria.android.model.collections.CollectionShare
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.network.INetworkManager
import com.zenveria.android.network.collections.provider.SharedInCollectionsProvider
import com.zenveria.android.network.collections.provider.UserCollectionsProvider
import com.zenveria.android.pieces.InvocationContext
import com.zenveria.android.pieces.LiveDataEvent
import com.zenveria.android.pieces.MediaItem
import com.zenveria.android.pieces.user.User
import com.zenveria.android.ui.activity.ZenveriaActivity
import javax.inject.Inject
import kotlin.Pair

class MyCollectionsViewModel(application: Application)  : ZenveriaViewModel(application) {

	@Inject lateinit var myCollectionsProvider: UserCollectionsProvider
	@Inject lateinit var sharedInCollectionsProvider: SharedInCollectionsProvider

	@Inject lateinit var networkManager: INetworkManager

	// Loaded lazily on first access
	private val currentUserData by lazy {
		MutableLiveData<User>().also { loadUser() }
	}

	private val collectionsData by lazy {
		// The first read calls `loadCollections`, which always posts a list with the user's own
		// collections at index 0 and shared-in collections at index 1.
		MutableLiveData<List<List<MediaCollection>>>().also { loadCollections() }
	}
	val collectionSelected = MutableLiveData<LiveDataEvent<MediaCollection>>()
	val collectionItemSelected = MutableLiveData<LiveDataEvent<Pair<MediaItem, MediaCollection>>>()
	val collectionShareSelected = MutableLiveData<LiveDataEvent<Pair<CollectionShare, MediaCollection>>>()
	val itemToChangeDownloadStatus = MutableLiveData<LiveDataEvent<Pair<MediaItem, Int>>>()
	val currentCollectionRemoved = MutableLiveData<LiveDataEvent<MediaCollection>>()
	val currentCollectionToUpdate = MutableLiveData<LiveDataEvent<MediaCollection>>()


	val collections: LiveData<List<List<MediaCollection>>> get() = collectionsData

	val currentUser: LiveData<User> get() = currentUserData

	init {
		// This runs after the base class init and is the call that fills the providers and network
		// manager declared here.
		Zenveria.getComponent().inject(this)
	}

	fun selectCollection(collection: MediaCollection) = collectionSelected.postValue(LiveDataEvent(collection))

	fun selectCollectionItem(item: MediaItem, collection: MediaCollection) = collectionItemSelected.postValue(LiveDataEvent(Pair(item, collection)))

	fun selectCollectionShare(share: CollectionShare, collection: MediaCollection) = collectionShareSelected.postValue(LiveDataEvent(Pair(share, collection)))

	fun openMediaItem(context: ZenveriaActivity, item: MediaItem, collection: MediaCollection) {
		mediaManager.openMediaItem(context, item.itemId, DirectoryType.COLLECTION, InvocationContext(InvocationContext.InvocationTarget.COLLECTION, collection.slug, null))
	}

	fun changeDownloadStatusForItem(item: MediaItem, newStatus: Int) {
		itemToChangeDownloadStatus.postValue(LiveDataEvent(Pair(item, newStatus)))
	}

	fun onCollectionUpdated() {
		loadCollections()
	}

	fun refreshCollections() {
		loadCollections()
	}

	/**
	 * `isLoading` is set to true here. On success, the reload turns it back to false when it
	 * finishes, and on a null insert result it is cleared at once.
	 */
	fun addNewCollection(name: String) {
		Zenveria.executeAsync {
			isLoading.postValue(true)
			if (myCollectionsProvider.insertNewCollection(name) != null)
				loadCollections()
			else
				isLoading.postValue(false)

		}
	}

	private fun loadCollections() {
		Zenveria.executeAsync {
			isLoading.postValue(true)
			val list = mutableListOf<List<MediaCollection>>()
			val myCollections = myCollectionsProvider.getCollections()
			val sharedInCollections = sharedInCollectionsProvider.getCollections()
			list.add(myCollections)
			list.add(sharedInCollections)
			// Tell the UI whether the selected collection still exists
			collectionSelected.value?.peekContent()?.let { current ->
				val collection = (myCollections.union(sharedInCollections)).firstOrNull { it.id == current.id }
				collection?.let {
					currentCollectionToUpdate.postValue(LiveDataEvent(it))
				} ?: run {
					currentCollectionRemoved.postValue(LiveDataEvent(current))
				}
			}
			// The list is posted only after the selection check, so observers get the update or
			// removal event in the same pass as the new lists.
			collectionsData.postValue(list)
			isLoading.postValue(false)
		}
	}

	private fun loadUser() {
		Zenveria.executeAsync {
			// The user is looked up in the content source named by the last active context, using
			// that context's user id.
			val contextId = settingsManager.getLastActiveContextId()
			val user = contentSourceManager.getContentSource(contextId.contentSourceSlug).getUserByName(contextId.userId)

			currentUserData.postValue(user)
		}
	}
}
