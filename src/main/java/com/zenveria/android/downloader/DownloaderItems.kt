/*
 * Keeps a download queue of item IDs split into five priority lists: top, data, document, episode
 * and bottom. New items are sorted into the data, document or episode list by their media item's
 * kind, while callers can promote IDs to the top or demote them to the bottom. Reads such as peek,
 * poll and getItems go through the lists in that fixed order, so list order is download order.
 * Every list access holds the instance lock, but listener, event and database calls mostly run
 * outside it. saveState and readState move the five lists to and from the database.
 */
package com.zenveria.android.downloader

import com.zenveria.android.IZenveria
import com.zenveria.android.Zenveria
import com.zenveria.android.database.request.IDatabaseManager
import com.zenveria.android.event.ReorderEvent
import com.zenveria.android.exception.ItemNotFoundException
import com.zenveria.android.logger.Logger
import com.zenveria.android.manager.ISettingsManager
import com.zenveria.android.model.ItemId
import com.zenveria.android.pieces.MediaItem
import java.util.LinkedList
import javax.inject.Inject

class DownloaderItems {

    @Transient
    @Inject
    lateinit var mediaManager: BaseMediaManager
    @Transient
    @Inject
    lateinit var databaseManager: IDatabaseManager
    @Transient
    @Inject
    lateinit var settingsManager: ISettingsManager
    @Transient
    @Inject
    lateinit var app: IZenveria

    /**
     * Receives the total item count after adds and removals, and only while the download service
     * is not closed.
     */
    interface OnSizeChangedListener {
        fun onSizeChanged(newSize: Int)
    }
    private var onSizeChangedListener: OnSizeChangedListener? = null

    /**
     * An ID is meant to be in at most one of these lists, since add, addFirstItem and moveToBottom
     * first check for it or remove it.
     */
    private val topItems = LinkedList<ItemId>()
    private val dataItems = LinkedList<ItemId>()
    private val documentItems = LinkedList<ItemId>()
    private val episodeItems = LinkedList<ItemId>()
    private val bottomItems = LinkedList<ItemId>()

    init {
        Zenveria.getComponent().inject(this)
    }

    fun setOnSizeChangedListener(onSizeChangedListener: OnSizeChangedListener?) {
        this.onSizeChangedListener = onSizeChangedListener
    }

    /**
     * size() takes the lock again, so the count reported is read at notify time rather than passed
     * in by the caller.
     */
    private fun applyOnSizeChangedListener() {
        onSizeChangedListener?.let {
            if (!DownloadService.isServiceClosed()) {
                it.onSizeChanged(size())
            }
        }
    }

    
    /**
     * A missing media item is only logged, yet the listener still fires, reporting an unchanged
     * size.
     */
    fun addItem(itemId: ItemId?) {
        try {
            val media = mediaManager.getMediaItem<MediaItem>(itemId)
            synchronized(this) { add(media) }
        } catch (e: ItemNotFoundException) {
            L.e(e)
        }
        applyOnSizeChangedListener()
    }
    
    /**
     * Adding an ID that is already in any list does nothing, so its current place, even top or
     * bottom, is kept.
     */
    @Synchronized
    private fun add(media: MediaItem) {
        val id = media.itemId

        if (this.contains(id)) return

        // A document whose type is isMmpmCompatible goes to documentItems, any other document to
        // dataItems, and every non-document to episodeItems.
        if (media.isDocument) {
            if (media.docType.isMmpmCompatible) {
                documentItems.add(media.itemId)
            } else {
                dataItems.add(media.itemId)
            }
        } else {
            episodeItems.add(media.itemId)
        }
    }

    
    /**
     * Unlike addItem, this never calls the size listener. The contains check skips the media
     * lookup for IDs already queued.
     */
    fun addItemsSilently(items: Collection<ItemId>) {
        items.forEach { id ->
            if (this.contains(id)) return@forEach

            try {
                val media = mediaManager.getMediaItem<MediaItem>(id)
                this.add(media)
            } catch (e: ItemNotFoundException) {
                L.e(e)
            }
        }
    }

    
    /**
     * removeItem fires the size listener before the ID is pushed, and an ID already in topItems is
     * left where it is.
     */
    @Synchronized
    fun addFirstItem(itemId: ItemId) {
        if (itemId !in topItems) {
            this.removeItem(itemId)
            topItems.addFirst(itemId)

            applyOnReorder()
        }
    }

    
    /**
     * Going through the input in reverse while using addFirst keeps the input order at the head.
     * For [a, b, c] the pushes are c, b, a, so topItems starts a, b, c. IDs already in topItems
     * are skipped and stay where they were.
     */
    @Synchronized
    fun addFirstItems(itemIds: List<ItemId>) {
        itemIds.reversed().forEach { id ->
            if (id !in topItems) {
                this.removeItem(id)
                topItems.addFirst(id)
            }
        }
        applyOnReorder()
    }

    
    @Synchronized
    fun removeItem(itemId: ItemId): Boolean {
        try {
            // The short-circuit stops at the first list holding the ID, and the finally block
            // notifies even when nothing was removed.
            return topItems.remove(itemId) || dataItems.remove(itemId) || documentItems.remove(itemId)
                    || episodeItems.remove(itemId) || bottomItems.remove(itemId)
        } finally {
            applyOnSizeChangedListener()
        }
    }

    
    /**
     * The removal and the append take the lock separately, so another thread can add the ID in
     * between.
     */
    fun moveToBottom(itemId: ItemId) {
        this.removeItem(itemId)
        synchronized(this) {
            bottomItems.addLast(itemId)
        }
        applyOnReorder()
    }

    /**
     * The ReorderEvent is posted only when a download service instance exists.
     */
    private fun applyOnReorder() {
        val service = Zenveria.getDownloadServiceInstance()
        if (service != null) {
            app.postEvent(ReorderEvent())
        }
    }

    /**
     * Returns a new list in download order, with the capacity preset to the total size.
     */
    @Synchronized
    fun getItems(): List<ItemId> {
        val ret = ArrayList<ItemId>(topItems.size + dataItems.size + documentItems.size + episodeItems.size
                + bottomItems.size)
        ret.addAll(topItems)
        ret.addAll(dataItems)
        ret.addAll(documentItems)
        ret.addAll(episodeItems)
        ret.addAll(bottomItems)
        return ret
    }

    
    @Synchronized
    fun getDataItems(): List<ItemId> {
        return ArrayList(dataItems)
    }

    
    @Synchronized
    fun getDocumentItems(): List<ItemId> {
        return ArrayList(documentItems)
    }

    
    @Synchronized
    fun getEpisodeItems(): List<ItemId> {
        return ArrayList(episodeItems)
    }

    
    @Synchronized
    fun getTopItems(): List<ItemId> {
        return ArrayList(topItems)
    }

    
    @Synchronized
    fun getBottomItems(): List<ItemId> {
        return ArrayList(bottomItems)
    }

    
    @Synchronized
    fun clear() {
        topItems.clear()
        dataItems.clear()
        documentItems.clear()
        episodeItems.clear()
        bottomItems.clear()
    }

    
    @Synchronized
    operator fun contains(itemId: ItemId): Boolean {
        return topItems.contains(itemId) ||
            dataItems.contains(itemId) ||
            documentItems.contains(itemId) ||
            episodeItems.contains(itemId) ||
            bottomItems.contains(itemId)
    }

    
    @Synchronized
    fun isEmpty(): Boolean {
        return topItems.isEmpty() && dataItems.isEmpty() && documentItems.isEmpty() && episodeItems.isEmpty() && bottomItems.isEmpty()
    }

    
    /**
     * Looks in the same list order as poll, but leaves the ID in place. Returns null only when all
     * five lists are empty.
     */
    @Synchronized
    fun peek(): ItemId? {
        return when {
            topItems.isNotEmpty() -> topItems.first
            dataItems.isNotEmpty() -> dataItems.first
            documentItems.isNotEmpty() -> documentItems.first
            episodeItems.isNotEmpty() -> episodeItems.first
            bottomItems.isNotEmpty() -> bottomItems.first
            else -> null
        }
    }

    
    /**
     * The last branch returns null when bottomItems is empty too. Polling does not call the size
     * listener.
     */
    @Synchronized
    fun poll(): ItemId? {
        return when {
            topItems.isNotEmpty() -> topItems.poll()
            dataItems.isNotEmpty() -> dataItems.poll()
            documentItems.isNotEmpty() -> documentItems.poll()
            episodeItems.isNotEmpty() -> episodeItems.poll()
            else -> bottomItems.poll()
        }
    }

    
    @Synchronized
    fun size(): Int {
        return topItems.size + dataItems.size + documentItems.size + episodeItems.size + bottomItems.size
    }

    /**
     * The snapshot copies are taken under the lock, so the database write runs without holding it.
     */
    fun saveState() {
        val saved = synchronized(this) {
            listOf(LinkedList(topItems), LinkedList(dataItems), LinkedList(documentItems), LinkedList(episodeItems),
                    LinkedList(bottomItems))
        }
        // The five lists are passed by position in the same order readState fills them.
        databaseManager.saveDownloaderItems(saved[0], saved[1], saved[2], saved[3], saved[4])
    }

    fun readState() {
        // the database is read before the lock is taken: a channel sync holds the database while it asks these items
        // whether one is being downloaded
        val read = List(5) { LinkedList<ItemId>() }
        databaseManager.fillDownloaderItems(read[0], read[1], read[2], read[3], read[4])
        // Items whose type should not be auto-preloaded are dropped before the stored rows are
        // deleted and the lists are replaced.
        read.forEach { filterItemsByAutodownloadState(it) }
        databaseManager.deleteDownloaderItems()
        synchronized(this) {
            clear()
            topItems.addAll(read[0])
            dataItems.addAll(read[1])
            documentItems.addAll(read[2])
            episodeItems.addAll(read[3])
            bottomItems.addAll(read[4])
        }
    }

    /**
     * Removes in place through the iterator. An ID whose media item is not found is logged and
     * kept in the list.
     */
    fun filterItemsByAutodownloadState(items: MutableList<ItemId>) {
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val id = iterator.next()
            try {
                val media = mediaManager.getMediaItem<MediaItem>(id)

                if (settingsManager.shouldAutoPreload(media.itemType).not()) {
                    iterator.remove()
                }
            } catch (e: ItemNotFoundException) {
                L.e(e)
            }
        }
    }

    companion object {
        private val L = Logger.getLogger(DownloaderItems::class.java)
    }
}
