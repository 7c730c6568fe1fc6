/*
 * Maps one item record from the REST API (a channel, document or episode) and turns it into local
 * database elements. loadOrSave builds an ItemId from the slug, the source and the user string
 * from ZenveriaApiService.removeBearerFromUser, and tries to load the stored element. On
 * ItemNotFoundException it calls saveToDatabase and then loads again with the returned id.
 * saveToDatabase builds the element through toElement and fills in its media entries, then saves
 * it. For channels it then recurses into the nested content, passing the channel's slug as the
 * parent.
 */
package com.zenveria.android.network.rest

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.zenveria.android.downloader.BaseMediaManager
import com.zenveria.android.enums.AssetState
import com.zenveria.android.enums.DeliveryModel
import com.zenveria.android.enums.DocumentType
import com.zenveria.android.exception.ItemNotFoundException
import com.zenveria.android.manager.ChannelsManager
import com.zenveria.android.model.ItemId
import com.zenveria.android.model.WatermarkInfo
import com.zenveria.android.network.rest.shares.ShareLinkMetadataResponse
import com.zenveria.android.pieces.AbstractDocumentEpisode
import com.zenveria.android.pieces.AbstractElement
import com.zenveria.android.pieces.Channel
import com.zenveria.android.pieces.Document
import com.zenveria.android.pieces.MediaItem
import com.zenveria.android.pieces.media.Episode
import com.zenveria.android.pieces.media.MediaMode
import java.security.InvalidParameterException
import java.util.Date
import java.util.Locale
import kotlin.math.roundToLong

data class GetItemContent(
    @SerializedName("assetState") val assetState: String?,
    @SerializedName("bookmark") val bookmark: String,
    @SerializedName("canAccessAssetOffline") val canAccessAssetOffline: Boolean,
    @SerializedName("canBeUsedForAssembly") val canBeUsedForAssembly: Boolean,
    @SerializedName("canCopy") val canCopy: Boolean,
    @SerializedName("canDelete") val canDelete: Boolean,
    @SerializedName("canDeleteComments") val canDeleteComments: Boolean,
    @SerializedName("canDownloadAsset") val canDownloadAsset: Boolean,
    @SerializedName("canEdit") val canEdit: Boolean,
    @SerializedName("canEditAssets") val canEditAssets: Boolean,
    @SerializedName("canEditMetadata") val canEditMetadata: Boolean,
    @SerializedName("canEditThumbnail") val canEditThumbnail: Boolean,
    @SerializedName("canEditWatermarks") val canEditWatermarks: Boolean,
    @SerializedName("canShare") val canShare: Boolean,
    @SerializedName("channel") val channel: String,
    @SerializedName("channelName") val channelName: String,
    @SerializedName("channelSlug") val channelSlug: String,
    @SerializedName("chapters") val chapters: List<Any>,
    @SerializedName("created") val created: Date,
    @SerializedName("deliveryModel") val deliveryModel: String,
    @SerializedName("description") val description: String,
    @SerializedName("docType") val docType: String,
    @SerializedName("downloadModel") val downloadModel: String,
    @SerializedName("downloadUrl") val downloadUrl: String?,
    @SerializedName("duration") val duration: String?,
    @SerializedName("fileSize") val fileSize: String?,
    @SerializedName("filename") val filename: String,
    @SerializedName("hasStoryboard") val hasStoryboard: Boolean,
    @SerializedName("hierarchy") val hierarchy: List<ShareLinkItemHierarchy>,
    @SerializedName("imageHeight") val imageHeight: String,
    @SerializedName("imageUrl") val imageUrl: String,
    @SerializedName("imageVersionHash") val imageVersionHash: String,
    @SerializedName("imageWidth") val imageWidth: String,
    @SerializedName("importKey") val importKey: String,
    @SerializedName("isFavorite") val isFavorite: Boolean,
    @SerializedName("isMirrorItem") val isMirrorItem: Boolean,
    @SerializedName("isNew") val isNew: String,
    @SerializedName("isPurchased") val isPurchased: String,
    @SerializedName("isTemplate") val isTemplate: Boolean,
    @SerializedName("launchpadId") val launchpadId: String,
    @SerializedName("loadUrlInApps") val loadUrlInApps: Boolean,
    @SerializedName("media") val media: List<ShareLinkItemMedia>,
    @SerializedName("mediaType") val mediaType: String,
    @SerializedName("metadata") val metadata: ShareLinkItemMetadata,
    @SerializedName("mimeType") val mimeType: String,
    @SerializedName("modified") val modified: Date,
    @SerializedName("orientationHint") val orientationHint: String,
    @SerializedName("pages") val pages: String,
    @SerializedName("ppvModel") val ppvModel: String,
    @SerializedName("searchScore") val searchScore: Double,
    @SerializedName("slug") val slug: String,
    @SerializedName("storyboardUrl") val storyboardUrl: String,
    @SerializedName("subtitles") val subtitles: List<Any>,
    @SerializedName("supportsAutoDynamicStreamSwitching") val supportsAutoDynamicStreamSwitching: Boolean,
    @SerializedName("thumbnailFilename") val thumbnailFilename: String,
    @SerializedName("title") val title: String,
    @SerializedName("type") val type: String,
    @SerializedName("url") val url: String?,
    @SerializedName("urlOriginal") val urlOriginal: String,
    @SerializedName("versionHash") val versionHash: String,
    @SerializedName("watermarkId") val watermarkId: String?,
    @SerializedName("watermarkText") val watermarkText: String?,
    @SerializedName("watermarkAlign") val watermarkAlign: String?,
    @SerializedName("watermarkBackColor") val watermarkBackColor: String?,
    @SerializedName("watermarkHexBackColor") val watermarkHexBackColor: String?,
    @SerializedName("watermarkTextColor") val watermarkTextColor: String?,
    @SerializedName("watermarkHexTextColor") val watermarkHexTextColor: String?,
    @SerializedName("watermarkSize") val watermarkSize: String?,
    @SerializedName("watermarkBackgroundOpacity") val watermarkBackgroundOpacity: String?,
    @SerializedName("watermarkTextOpacity") val watermarkTextOpacity: String?,
    @SerializedName("watermarkSignature") val watermarkSignature: String?,
    @SerializedName("webSiteUrl") val webSiteUrl: String?,

    @SerializedName("autoStart") val autoStart: Boolean?,
    @SerializedName("channelCount") val channelCount: Int?,
    @SerializedName("documentCount") val documentCount: Int?,
    @SerializedName("episodeCount") val episodeCount: Int?,
    @SerializedName("newCount") val newCount: Int?,
    @SerializedName("parentChannelName") val parentChannelName: String?,
    @SerializedName("parentChannelSlug") val parentChannelSlug: String?,
    @SerializedName("totalEpisodes") val totalEpisodes: Int?,
    @SerializedName("viewHint") val viewHint: Int?,
    @SerializedName("viewHintType") val viewHintType: String?,

    @SerializedName("canAddFiles") val canAddFiles: Boolean?,
    @SerializedName("canAddFolders") val canAddFolders: Boolean?,

    @SerializedName("listViewHint") val listViewHint: Int?,
    @SerializedName("emailNotificationsEnabled") val emailNotificationsEnabled: Boolean?,
    @SerializedName("content") val content: List<GetItemContent>?,
    @SerializedName("isSortable") val isSortable: Boolean?,
    @SerializedName("isSortOrderLocked") val isSortOrderLocked: Boolean?,
    @SerializedName("isSearchFolder") val isSearchFolder: Boolean?,
    @SerializedName("isLesson") val isLesson: Boolean?
) {

    // The type check ignores case, so "Document" also matches. The result is true only when
    // docType parses to DocumentType.HTML, downloadUrl is null and url is set. An HTML document
    // with both url and downloadUrl gives false.
    fun isUrl(): Boolean =
        "document" == type.lowercase(Locale.US) &&
                DocumentType.HTML == DocumentType.parse(docType) &&
                downloadUrl == null &&
                url != null


    // Episodes and documents share the MediaItem path, channels go through ChannelsManager, and
    // any other type throws InvalidParameterException. parentSlug is used only if the item has to
    // be saved.
    fun loadOrSave(
        mediaManager: BaseMediaManager,
        channelsManager: ChannelsManager,
        auth: String,
        source: String,
        parentSlug: String = "__root__"
    ): AbstractElement? {
        // The stripped user is used both as the lookup key and as the auth passed to
        // saveToDatabase. toElement stores it with setUser, so the id returned after saving
        // matches this one.
        val user = ZenveriaApiService.removeBearerFromUser(auth)
        val itemId = ItemId.make(slug, source, user)

        return when (this.type.lowercase(Locale.US)) {
            "episode" -> loadOrSaveMedia<MediaItem>(mediaManager, itemId, parentSlug) as AbstractElement?
            "document" -> loadOrSaveMedia<MediaItem>(mediaManager, itemId, parentSlug) as AbstractElement?
            "channel" ->
                (try {
                    // The getChannel call after saving is not guarded. If it still finds nothing,
                    // that ItemNotFoundException reaches the caller, whereas the media path logs
                    // it and returns null.
                    channelsManager.getChannel(itemId)
                } catch (itemNotFoundException: ItemNotFoundException) {
                    null
                }) ?: channelsManager.getChannel(saveToDatabase(user, source, parentSlug))
            else -> throw InvalidParameterException("Unknown content type: $type")
        }
    }

    // This is a lookup first, then a save, then a second lookup. The second lookup uses the id
    // returned by saveToDatabase rather than the one passed in.
    private fun <T : MediaItem> loadOrSaveMedia(
        mediaManager: BaseMediaManager,
        itemId: ItemId,
        parentSlug: String
    ): T? =
        try {
            mediaManager.getMediaItem<T>(itemId)
        } catch (itemNotFoundException: ItemNotFoundException) {
            // The save reuses the user and content source stored in the ItemId as its auth and
            // source arguments, so the saved element gets the same user as the lookup key.
            val user = itemId.user
            val contentSourceSlug = itemId.contentSourceSlug
            val id = saveToDatabase(user, contentSourceSlug, parentSlug)
            try {
                mediaManager.getMediaItem<T>(id)
            } catch (e: ItemNotFoundException) {
                // The media path returns null here instead of throwing. Callers of loadOrSave must
                // handle a null element.
                Log.e("TAG_SEARCH", "ItemNotFoundException after save document", e)
                null
            }
        }


    // This is the share-link variant. The auth header from getShareLinkAuthHeader becomes the
    // stored user. The parent is collectionSlug for collections and contentSlug otherwise, falling
    // back to "__root__" when that slug is null.
    fun saveToDatabase(accessToken: String, metadata: ShareLinkMetadataResponse): ItemId {
        val authHeader = ZenveriaApiService.getShareLinkAuthHeader(accessToken)
        val contentSourceSlug: String? = if (metadata.isCollection) metadata.collectionSlug else metadata.contentSlug
        return saveToDatabase(authHeader, metadata.source, contentSourceSlug ?: "__root__")
    }

    // Saves this item, its media entries and, for channels, all nested content. The order matters:
    // the element is built, then its entry values are adjusted, then it is saved, and children are
    // saved only after their parent channel.
    fun saveToDatabase(
        auth: String,
        source: String,
        parentSlug: String = "__root__"
    ): ItemId {
        val element = toElement(auth, source, parentSlug)

        if (element is Document) {
            // For documents the page count goes into the media entry's duration field. Both "" and
            // "0" are skipped, "12" stores 12, and a non-numeric value makes toLong throw
            // NumberFormatException.
            if (pages.isNotEmpty() && pages != "0") {
                // The entry may be null. The safe call then skips the update without failing.
                val entry = element.getEpisodeMediaEntry(true)
                entry?.duration = pages.toLong()
            }
        } else if (element is Episode) {
            val slug = element.slug
            val user = element.user
            // Each media record is tied to the episode's slug and user and saved before the
            // episode element itself.
            val entries = media.map { it.toElement(source, slug, user) }
            MediaMode.emptyInstance().saveToDatabase(entries)

            if (duration != null) {
                // A non-numeric duration is skipped silently. Otherwise the value is scaled by
                // 1000 and rounded, so "12.3456" becomes 12346.
                val doubleDuration = duration.toDoubleOrNull()
                if (doubleDuration != null) {
                    val entry = element.getEpisodeMediaEntry(true)
                    entry?.duration = (doubleDuration * 1000).roundToLong()
                }
            }
        }
        // This runs after the entry has been updated, so the stored element includes the duration
        // or page count.
        element.saveToDatabase()

        // Every child gets the same auth and source, with this channel's slug as its parent.
        // Nested channels recurse further. A child with an unknown type throws, and the remaining
        // children are not saved.
        if (element is Channel) {
            content?.forEach { content ->
                content.saveToDatabase(auth, source, element.slug)
            }
        }
        // The id comes from the saved element, not from this object's fields, so it reflects the
        // source and user that toElement stored.
        val id = ItemId.make(element.slug, element.contentSourceSlug, element.user)
        return id
    }

    // Builds an unsaved element of the matching subclass and copies the shared fields onto it.
    // Only the document and episode subclasses receive the access flags, URL, bookmark and
    // watermark.
    private fun toElement(
        auth: String,
        source: String,
        parentSlug: String = "__root__"
    ): AbstractElement {
        val element =
            when (type.lowercase(Locale.US)) {
                "channel" -> {
                    val channel = Channel(slug, source, parentSlug,
                        autoStart ?: false, canAddFiles ?: false, canAddFolders ?: false)
                    // A missing count is treated as 0, so counts of 2, 5 and null give 7.
                    channel.setCount((channelCount ?: 0) + (documentCount ?: 0) + (episodeCount ?: 0))
                    // The view hints are fixed values and ignore the viewHint and listViewHint
                    // fields. viewHintType defaults to "unknown".
                    channel.viewHint = "channel"
                    channel.setViewHintType(viewHintType ?: "unknown")
                    channel.setListViewHint("list")
                    channel
                }
                "document" -> {
                    val document = Document(slug, source, parentSlug)
                    document.setDocType(DocumentType.parse(docType))
                    document
                }
                "episode" -> {
                    val episode = Episode(slug, source, parentSlug)
                    // For episodes the document type is parsed from mediaType, not from docType.
                    episode.setDocType(DocumentType.parse(mediaType))
                    episode.setDeliveryModel(DeliveryModel.parse(deliveryModel))
                    episode.setStoryboardUrl(storyboardUrl)
                    episode
                }
                else -> throw InvalidParameterException("Unknown content type: $type")
            }

        // The title comes from the nested metadata object, not from the top-level title field.
        element.setTitle(metadata.title)
        element.setCanCopy(canCopy)
        element.setCanEditAssets(canEditAssets)
        element.setCanEditMetadata(canEditMetadata)
        element.setCanEditThumbnail(canEditThumbnail)
        element.setCanEditWatermarks(canEditWatermarks)
        // The hierarchy list is stored as a JSON string, so it can be read back with Gson.
        element.setHierarchy(Gson().toJson(hierarchy))
        element.setDescription(description)
        element.setImageUrl(imageUrl)
        element.createdAt = created.time
        element.modifiedAt = modified.time
        // updateTime is the device clock at the moment of conversion, while createdAt and
        // modifiedAt come from the server dates.
        element.updateTime = Date().time
        element.versionHash = versionHash

        if (element is AbstractDocumentEpisode) {
            // The auth string passed in is stored as the element's user. That same value goes into
            // the ItemId that saveToDatabase returns.
            element.setUser(auth)
            element.setWebSiteUrl(webSiteUrl)
            element.setUrl(url)

            element.setCanShare(canShare)
            element.setCanAccessAssetOffline(canAccessAssetOffline)
            element.setCanBeUsedForAssembly(canBeUsedForAssembly)
            element.setCanDownloadAsset(canDownloadAsset)
            element.setCanDelete(canDelete)

            element.favoriteType = "None"

            element.ppvModel = ppvModel
            // The flag is true whenever the string is non-empty, whatever its content.
            element.isPurchased = isPurchased.isNotEmpty()

            // An empty bookmark leaves the entry untouched. Otherwise toLong must parse it, and
            // "90" is stored as 90000 for an episode and as 90 for a document.
            if (!TextUtils.isEmpty(bookmark)) {
                // episodes keep their bookmark in milliseconds
                val bookmarkValue: Long = bookmark.toLong() * (if (element.isEpisode) 1000 else 1)
                val entry = (element as AbstractDocumentEpisode).getEpisodeMediaEntry(true)
                if (entry != null) entry.bookmark = bookmarkValue
            }

            element.setMimeType(mimeType)
            element.setLoadUrlInApps(loadUrlInApps)
            // assetState may be null. It is passed to AssetState.fromAPI unchanged.
            element.setAssetState(AssetState.fromAPI(assetState))

            // A watermark is attached only when watermarkText is present. An unparseable size
            // becomes null, and the hex colours, opacities, signature and id are not passed on.
            watermarkText?.let {
                val watermark = WatermarkInfo(it, watermarkAlign, watermarkTextColor, watermarkBackColor, watermarkSize?.toFloatOrNull())
                element.setWatermark(watermark)
            }
        } else if (element is Channel) {
            // Channels receive only the user from the per-user settings above.
            element.setUser(auth)
        }

        return element;
    }

}
