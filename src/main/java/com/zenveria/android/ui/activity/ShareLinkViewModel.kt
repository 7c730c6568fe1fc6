/*
 * Turns a share link URI into locally saved content. It fetches the share's metadata by slug, gets
 * an access token (with a password if the share needs one), then fetches the shared item or
 * collection, saves its entries to the database and starts forced downloads. Results reach the UI
 * through LiveData fields, all posted from background coroutines. Callers start with
 * getShareLinkDetails, call submitPassword once passwordState becomes Required, and forward
 * download events to onDownloadingEvent so downloads can finish. Failures go to onShareLinkError,
 * which logs them and posts a string resource id to errorMessage.
 */
package com.zenveria.android.ui.activity

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.zenveria.android.Zenveria
import com.zenveria.android.R
import com.zenveria.android.downloader.DownloadService
import com.zenveria.android.event.DownloadingEvent
import com.zenveria.android.model.ItemId
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.network.rest.GetCollectionResponse
import com.zenveria.android.network.rest.GetItemContent
import com.zenveria.android.network.rest.GetItemResponse
import com.zenveria.android.network.rest.ZenveriaAPIError
import com.zenveria.android.network.rest.ZenveriaApiService
import com.zenveria.android.network.rest.shares.ShareLinkAccess
import com.zenveria.android.network.rest.shares.ShareLinkAccessRequest
import com.zenveria.android.network.rest.shares.ShareLinkAccessResponse
import com.zenveria.android.network.rest.shares.ShareLinkMetadataRequest
import com.zenveria.android.network.rest.shares.ShareLinkMetadataResponse
import com.zenveria.android.pieces.Document
import com.zenveria.android.pieces.media.Episode
import com.zenveria.android.viewmodel.ZenveriaViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the state for the single share link given by uri across the whole fetch-and-download
 * sequence.
 */
class ShareLinkViewModel(
    application: Application,
    private val uri: Uri
) : ZenveriaViewModel(application) {

    /**
     * These three are filled one after another by the network steps; later steps read them with
     * !!, so each step assumes the earlier ones succeeded.
     */
    internal var shareMetadata: ShareLinkMetadataResponse? = null
    internal var shareAccess: ShareLinkAccessResponse? = null
    internal var shareDetail: GetItemResponse? = null

    val errorMessage = MutableLiveData<Int>()

    /**
     * Empty when the URI has no path segments; getShareLinkDetails rejects that before any network
     * call.
     */
    val shareSlug = uri.lastPathSegment ?: ""
    /**
     * getShareLinkDetails moves this to Required for password shares, and getShareLinkAccess moves
     * it to Incorrect or back to NotRequired.
     */
    val passwordState = MutableLiveData<PasswordState>(PasswordState.NotRequired)
    fun submitPassword(password: String) = getShareLinkAccess(password)

    /**
     * Does nothing until getShareLinkDetails has stored metadata; public shares pass a null
     * password.
     */
    private fun getShareLinkAccess(password: String? = null) {
        if (shareMetadata != null) {
            launch(Dispatchers.IO) {
                try {
                    shareAccess = zenveriaApi.getShareLinkAccess(ShareLinkAccessRequest(shareMetadata!!.slug, password))
                    // Clears the password prompt only when a password was actually submitted, so
                    // the public path leaves the state untouched.
                    if (password != null) passwordState.postValue(PasswordState.NotRequired)
                    getShareLinkItem()
                } catch (e: ZenveriaAPIError) {
                    val error = e.response
                    when {
                        // A wrong password keeps the loaded metadata, so the user can call
                        // submitPassword again with a new attempt.
                        error != null && error.isPasswordIncorrect -> passwordState.postValue(PasswordState.Incorrect)
                        error != null && error.isShareNotValid -> onInvalidShareLink()
                        else -> onGetShareLinkDetailsError("API returned error: ${e.response}")
                    }
                } catch (e: Throwable) {
                    onGetShareLinkDetailsError("getShareLinkAccess()", e)
                }
            }
        }
    }

    /**
     * Does nothing without an access token. isCollection picks the endpoint, and the matching
     * collectionSlug or contentSlug is expected to be non-null.
     */
    fun getShareLinkItem() {
        shareAccess?.accessToken?.let {
            launch(Dispatchers.IO) {
                try {
                    val metadata = shareMetadata!!
                    val auth = ZenveriaApiService.getShareLinkAuthHeader(it)
                    if (metadata.isCollection) {
                        shareDetail = zenveriaApi.getCollection(auth, metadata.source, metadata.collectionSlug!!)
                        downloadCollection()
                    } else {
                        shareDetail = zenveriaApi.getItem(auth, metadata.source, metadata.contentSlug!!)
                        downloadItem()
                    }
                } catch (e: Throwable) {
                    onGetShareLinkDetailsError("getShareLinkItem()", e)
                }
            }
        }
    }

    /**
     * Set only for a single non-URL item, so onDownloadingEvent can tell its events apart from
     * collection events.
     */
    var downloadingItem: ItemId? = null
    val downloadingItemTitle = MutableLiveData<String>()
    val itemDownloadedUrl = MutableLiveData<GetItemContent>()
    val itemDownloadedDocument = MutableLiveData<Document>()
    val itemDownloadedEpisode = MutableLiveData<Episode>()

    fun downloadItem() {
        // Only the first content entry is used for a single-item share.
        shareDetail?.content?.firstOrNull()?.let {
            launch(Dispatchers.IO) {
                try {
                    val itemId = it.saveToDatabase(shareAccess!!.accessToken!!, shareMetadata!!)
                    // URL entries are saved but never downloaded; they are handed straight to the
                    // UI.
                    if (it.isUrl()) {
                        itemDownloadedUrl.postValue(it)
                    } else {
                        downloadingItem = itemId
                        downloadingItemTitle.postValue(it.title)
                        DownloadService.startForceDownload(getApplication(), itemId)
                    }
                } catch (e: Throwable) {
                    onGetShareLinkDetailsError("downloadItem()", e)
                }
            }
        }
    }

    internal var collectionItemsDownloaded: MutableList<ItemId>? = null
    internal var collectionItemsToDownload: MutableList<ItemId>? = null
    val collectionDownloaded = MutableLiveData<MediaCollection>()

    fun downloadCollection() {
        shareDetail?.content?.let { content->
            // Save everything in database; URL items need no download and count as downloaded

            collectionItemsDownloaded = mutableListOf()

            // For example, a collection of three entries with one URL puts the URL id into
            // Downloaded and leaves the other two ids here.
            collectionItemsToDownload = content.mapNotNull {
                val id = it.saveToDatabase(shareAccess!!.accessToken!!, shareMetadata!!)

                if (it.isUrl()) {
                    collectionItemsDownloaded!!.add(id)
                    null
                } else {
                    id
                }
            }.toMutableList()

            // A collection made only of URLs has nothing to wait for, so it is saved immediately.
            if (collectionItemsToDownload!!.isEmpty()) {
                saveDownloadedCollection()
            } else Zenveria.executeAsync {
                DownloadService.startForceDownload(
                    getApplication(), collectionItemsToDownload!!)
            }
        }
    }

    /**
     * Events for other items are ignored because they match neither the single item nor the
     * collection list.
     */
    fun onDownloadingEvent(event: DownloadingEvent) {
        val itemId = event.mediaEntry.itemId
        // Running out of space is reported for any item, before the event is matched to this
        // share.
        if (event.status == DownloadingEvent.Status.NO_SPACE) {
            onDownloadNoSpace()
        } else {
            when {
                // The single item is checked first; when the share is a collection,
                // downloadingItem stays null and the collection branch handles the event.
                downloadingItem != null && downloadingItem == itemId -> {
                    when (event.status) {
                        DownloadingEvent.Status.STARTED, DownloadingEvent.Status.DOWNLOADING -> {
                            // The title is posted only when it changes, so repeated progress
                            // events don't flood observers.
                            if (downloadingItemTitle.value != event.title) {
                                downloadingItemTitle.postValue(event.title)
                            }
                        }
                        DownloadingEvent.Status.DOWNLOADED -> {
                            launch(Dispatchers.IO) {
                                // entryType 2 is loaded and cast as an Episode, and 3 as a
                                // Document; any other type posts nothing.
                                when (event.mediaEntry.entryType) {
                                    2 -> {
                                        val item = mediaManager.getMediaItem(itemId) as Episode
                                        // The episode is posted only after a 2000 ms delay on the
                                        // IO coroutine.
                                        delay(2000)
                                        itemDownloadedEpisode.postValue(item)
                                    }
                                    3 -> {
                                        val item = mediaManager.getMediaItem(itemId) as Document
                                        itemDownloadedDocument.postValue(item)
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                        DownloadingEvent.Status.FAILED, DownloadingEvent.Status.CANCELED -> {
                            onGetShareLinkDetailsError("onDownloadingEvent() download failed or cancelled")
                        }
                        else -> {}
                    }
                }
                // A null list counts as no match.
                collectionItemsToDownload?.contains(itemId) ?: false -> {
                    when (event.status) {
                        DownloadingEvent.Status.STARTED, DownloadingEvent.Status.DOWNLOADING -> {
                            if (downloadingItemTitle.value != event.title) {
                                downloadingItemTitle.postValue(event.title)
                            }
                        }
                        DownloadingEvent.Status.DOWNLOADED -> {
                            // For example, with two pending ids, the first DOWNLOADED event leaves
                            // one pending and the second empties the list and saves the
                            // collection.
                            collectionItemsToDownload!!.remove(itemId)
                            collectionItemsDownloaded!!.add(itemId)

                            if (collectionItemsToDownload!!.isEmpty()) {
                                saveDownloadedCollection()
                            }
                        }
                        DownloadingEvent.Status.FAILED, DownloadingEvent.Status.CANCELED -> {
                            onGetShareLinkDetailsError("onDownloadingEvent() collection item download failed or cancelled")
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * The cast to GetCollectionResponse holds only on the collection path, the only path that
     * calls this; System.nanoTime supplies the value passed with the items.
     */
    private fun saveDownloadedCollection() {
        launch(Dispatchers.IO) {
            val collection = databaseManager.insertNewSharedCollection(
                (shareDetail as GetCollectionResponse).name,
                shareAccess!!.accessToken,
                shareMetadata!!.collectionSlug
            )
            databaseManager.addAllItemsToCollection(collectionItemsDownloaded!!, collection, System.nanoTime())

            collectionDownloaded.postValue(collection)
        }
    }

    /**
     * Entry point of the sequence: checks the slug, loads metadata, then either requests access at
     * once or waits for a password.
     */
    fun getShareLinkDetails() {
        if (shareSlug == "") {
            onGetShareLinkDetailsError("Share link format incorrect, missing slug")
            return
        }

        launch(Dispatchers.IO) {
            try {
                shareMetadata = zenveriaApi.getShareLinkMetadata(ShareLinkMetadataRequest(shareSlug))

                val access = shareMetadata?.access
                if (access == null) {
                    onGetShareLinkDetailsError("getShareLinkDetails() null access in json response")
                    return@launch
                }

                // Without a default content source, the share cannot be fetched and the attempt
                // ends as an error.
                if (contentSourceManager.defaultContentSource == null) {
                    onGetShareLinkDetailsError("Not logged in, can reach $uri, result: $shareMetadata")
                    return@launch
                }

                when (shareMetadata!!.access) {
                    null -> {
                        onGetShareLinkDetailsError("getShareLinkDetails() null access in json response")
                    }
                    ShareLinkAccess.PUBLIC -> {
                        // Public shares request access right away with no password.
                        getShareLinkAccess() // no password
                    }
                    ShareLinkAccess.PASSWORD -> {
                        // Nothing else runs until the UI calls submitPassword.
                        passwordState.postValue(PasswordState.Required)
                    }
                    ShareLinkAccess.PERMISSION -> {
                        throw NotImplementedError()
                    }
                    else -> {

                    }
                }
            } catch (e: ZenveriaAPIError) {
                // An invalid share gets the expired-link message; any other API error gets the
                // generic network message.
                val error = e.response
                if (error != null && error.isShareNotValid) {
                    onInvalidShareLink()
                } else {
                    onGetShareLinkDetailsError("API returned error: ${e.response}")
                }
            } catch (e: Throwable) {
                onGetShareLinkDetailsError("getShareLinkDetails()", e)
            }
        }
    }

    // State handlers

    fun onGetShareLinkDetailsError(description: String, error: Throwable? = null) {
        // Every generic failure shows the same network error string; only the logged description
        // differs.
        onShareLinkError(
            R.string.network_message_error,
            "Get share link error: $description", error
        )
    }

    /**
     * Triggered by a NO_SPACE download event for any item.
     */
    private fun onDownloadNoSpace() {
        onShareLinkError(
           R.string.no_space,
           "No free space to get share link"
        )
    }

    /**
     * Used when the API reports the share as not valid, either for metadata or for access.
     */
    private fun onInvalidShareLink() {
        onShareLinkError(
            R.string.share_link_message_expired,
            "Invalid share link, deleted or expired"
        )
    }

    /**
     * postValue makes this callable from IO coroutines; the error throwable is optional in the log
     * entry.
     */
    private fun onShareLinkError(stringResId: Int, description: String, error: Throwable? = null) {
        Log.e("ShareLink", description, error)
        errorMessage.postValue(stringResId)
    }
}
