package com.zenveria.android.features.workspace

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zenveria.android.Zenveria
import com.zenveria.android.enums.ContainerType
import com.zenveria.android.exception.ItemNotFoundException
import com.zenveria.android.model.ChannelId
import com.zenveria.android.model.ContextId
import com.zenveria.android.model.ItemId
import com.zenveria.android.network.rest.ZenveriaApiService
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionNavigationItemMetadataResponse
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionResponse
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionResponseDeserializer
import com.zenveria.android.pieces.AbstractElement
import com.zenveria.android.pieces.Channel
import com.zenveria.android.pieces.MediaItem
import com.zenveria.android.pieces.media.BestMediaMode
import com.zenveria.android.pieces.media.Episode
import com.zenveria.android.utils.MediaUtils
import com.zenveria.android.video.exoplayer.PlayerActivity
import com.zenveria.android.viewmodel.ZenveriaViewModel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * View model of one workspace page: its rows of sections, laid out on a grid of [columns] columns, its background
 * image, and the content the sections show (items, folders, search results, images, videos, navigation items).
 */
class WorkspacePageViewModel(application: Application) : ZenveriaViewModel(application) {

    /** The page's sections in grid order; a null section is an empty cell (an offset, or the rest of a row). */
    val workspacePageItems = MutableLiveData<List<WorkspaceItem>>()

    /** The URL of the page's background image, or null when the page has none. */
    val backgroundImageUrl = MutableLiveData<String?>()

    /** The number of grid columns the items were laid out for; 0 until [load] is called. */
    var columns: Int = 0
        private set

    /** Search results by query, so a search section shows them again without searching anew. */
    val searchCache: MutableMap<String, List<AbstractElement>> = ConcurrentHashMap()

    /**
     * These are set by load(). Before load() is called, isPageLightText is false and page
     * navigation items resolve to nothing.
     */
    private var workspace: Workspace? = null
    private var page: WorkspacePage? = null
    private var pages: List<WorkspacePage> = emptyList()

    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(WorkspacePageSectionResponse::class.java, WorkspacePageSectionResponseDeserializer())
        .create()

    /**
     * Loads the rows of [page] of [workspace] for a grid of [columns] columns, and the page's background image.
     * [pages] are all the pages of the workspace (navigation items may point at them).
     */
    fun load(workspace: Workspace, pages: List<WorkspacePage>, page: WorkspacePage, columns: Int): Job {
        this.workspace = workspace
        this.pages = pages
        this.page = page
        this.columns = columns
        // This runs on the IO dispatcher, so results are posted rather than set. The grid items
        // are posted before the background image is fetched, so the grid does not wait on the
        // network.
        return viewModelScope.launch(Dispatchers.IO) {
            isLoading.postValue(true)
            try {
                val rows = databaseManager.getWorkspacePageRows(page.slug)
                workspacePageItems.postValue(layoutRows(rows, columns))

                // The page's own slugs override the workspace's, each slug separately. So a page
                // file slug and a workspace image slug can both apply, and loadImageUrl prefers
                // the file slug.
                val fileSlug = page.metadata.backgroundImageFileSlug ?: workspace.metadata.backgroundImageFileSlug
                val imageSlug = page.metadata.backgroundImageSlug ?: workspace.metadata.backgroundImageSlug
                val url = if (fileSlug != null || imageSlug != null) {
                    // A failed image lookup leaves the page without a background instead of
                    // failing the load.
                    runCatching { loadImageUrl(fileSlug, imageSlug) }.getOrNull()
                } else {
                    null
                }
                backgroundImageUrl.postValue(url)
            } finally {
                // isLoading returns to false even when reading the rows throws.
                isLoading.postValue(false)
            }
        }
    }

    /**
     * Whether the page is shown with light text on a dark background.
     */
    fun isPageLightText(): Boolean {
        val workspace = workspace ?: return false
        return page?.isLightText(workspace) ?: false
    }

    /**
     * Searches the content for [query] and hands at most [limit] results (all if null) to [callback] on the main
     * thread. Results are kept in [searchCache].
     */
    fun search(query: String, limit: Int?, callback: (List<AbstractElement>) -> Unit) {
        // The cache holds the full result list; the limit is applied only on delivery. Example: 20
        // cached results with limit 5 hand over the first 5.
        val cached = searchCache[query]
        if (cached != null) {
            val items = AtomicReference<List<AbstractElement>?>(limit?.let { cached.take(it) } ?: cached)
            // The callback is dispatched on Main rather than called inside search(), the same as
            // for a fresh search.
            viewModelScope.launch(Dispatchers.Main, block = DeliverSearchResults(callback, items))
        } else {
            // The filter fills searchCache with the full list and hands the limited list to the
            // callback.
            WorkspaceSearchFilter(this, query, limit, callback).filter(query)
        }
    }

    /**
     * The items (media items or folders) of the given slugs, in that order; slugs not found are left out.
     */
    suspend fun loadItems(itemSlugs: List<String>): List<AbstractElement> = itemSlugs.mapNotNull { loadElement(it) }

    /**
     * The folder of the given slug, or null if there is no such folder.
     */
    suspend fun loadFolder(folderSlug: String): Channel? = loadElement(folderSlug) as? Channel

    /**
     * The folder of the given slug and its content, or null if there is no such folder.
     */
    suspend fun loadFolderAndChildren(folderSlug: String): Pair<Channel, List<AbstractElement>>? {
        val folder = loadFolder(folderSlug) ?: return null
        val children = databaseManager.getChannelContent(ChannelId.make(folder.slug, ContextId.of(folder)))
        // An empty folder in the database is taken as not yet synced, so its content is fetched
        // from the service.
        if (children.isNotEmpty()) {
            return folder to children
        }
        // Not synced yet: take the content from the service
        val contextId = settingsManager.lastActiveContextId
        val auth = ZenveriaApiService.getBearerAuthHeader(contextId.userId)
        val source = contextId.contentSourceSlug
        // Missing content at any level gives the folder with no children.
        val content = zenveriaApi.getItem(auth, source, folderSlug).content?.firstOrNull()?.content ?: emptyList()
        // Children that cannot be loaded or saved are left out.
        return folder to content.mapNotNull { it.loadOrSave(mediaManager, channelsManager, auth, source, folderSlug) }
    }

    /**
     * The URL of an image given by its file slug, or else by the slug of its item; null if there is none.
     */
    suspend fun loadImageUrl(fileSlug: String?, imageSlug: String?): String? {
        val contextId = settingsManager.lastActiveContextId
        val auth = ZenveriaApiService.getBearerAuthHeader(contextId.userId)
        val source = contextId.contentSourceSlug
        // A file slug takes precedence; the item of imageSlug is looked up only when there is no
        // file slug.
        if (fileSlug != null) {
            val file = zenveriaApi.getFile(auth, source, fileSlug)
            // The largest image variant of the file
            return file.variants
                .filter { it.mimeType.startsWith("image/") }
                .ifEmpty { file.variants }
                .maxByOrNull { (it.width.toIntOrNull() ?: 0).toLong() * (it.height.toIntOrNull() ?: 0) }
                ?.url
        }
        if (imageSlug != null) {
            val item = zenveriaApi.getItem(auth, source, imageSlug).content?.firstOrNull() ?: return null
            // The download URL is preferred, then url, then imageUrl.
            return item.downloadUrl ?: item.url ?: item.imageUrl
        }
        return null
    }

    /**
     * What is needed to play the video item of the given slug, or null if it is not a video.
     */
    suspend fun loadVideo(itemSlug: String): ActiveVideoInfo? {
        val episode = loadElement(itemSlug) as? Episode ?: return null
        val mediaMode = BestMediaMode().get(episode, null, true)
        // Without a best media mode, the episode's own best URL is used. With neither, the item
        // cannot be played and null is returned.
        val url = mediaMode?.url ?: episode.getBestUrl(false) ?: return null
        val mediaUtils = MediaUtils()
        // MPD is checked before HLS, and any URL matching neither is played as MP4.
        val containerType = when {
            mediaUtils.isVideoUrlOfType(url, ContainerType.MPD) -> ContainerType.MPD
            mediaUtils.isVideoUrlOfType(url, ContainerType.HLS) -> ContainerType.HLS
            else -> ContainerType.MP4
        }
        val rendererBuilder = PlayerActivity.getRendererBuilder(getApplication<Zenveria>(), episode, url, containerType, false)
        val contextId = settingsManager.lastActiveContextId
        // The user is null when the content source of the active context is not found.
        val user = contentSourceManager.getContentSource(contextId.contentSourceSlug)?.getUserByName(contextId.userId)
        return ActiveVideoInfo(rendererBuilder, mediaMode, episode, user)
    }

    /**
     * The elements the navigation items point at: pages of this workspace, media items or folders.
     */
    suspend fun loadNavigationItems(
        navigationItems: List<WorkspacePageSectionNavigationItemMetadataResponse>
    ): List<AbstractElement> = navigationItems.mapNotNull { item ->
        if (item.type == NAVIGATION_TYPE_PAGE) {
            // Page items resolve only among the pages given to load(). A page slug not among them
            // is dropped.
            pages.firstOrNull { it.slug == item.slug }?.let { WorkspacePageElement(it, item.fileSlug) }
        } else {
            loadElement(item.slug)
        }
    }

    /**
     * An element of the active context: from the database if it is there, else from the service (and saved).
     */
    private suspend fun loadElement(slug: String): AbstractElement? {
        val contextId = settingsManager.lastActiveContextId
        val itemId = ItemId.make(slug, contextId)
        // ItemNotFoundException means the slug is not a media item, so it is looked up as a
        // folder.
        val local: AbstractElement? = try {
            mediaManager.getMediaItem<MediaItem>(itemId)
        } catch (e: ItemNotFoundException) {
            channelsManager.getChannel(itemId)
        }
        if (local != null) {
            return local
        }
        val auth = ZenveriaApiService.getBearerAuthHeader(contextId.userId)
        val source = contextId.contentSourceSlug
        // Not in the database: the item is fetched, saved and returned, or null when the service
        // returns no content.
        return zenveriaApi.getItem(auth, source, slug).content?.firstOrNull()
            ?.loadOrSave(mediaManager, channelsManager, auth, source)
    }

    /**
     * Lays the sections of the rows out on the grid: each section takes its column span (at most [columns]),
     * preceded by its offset in empty cells when that fits on the line; each row is closed with empty cells, so
     * the next row starts on a new line.
     */
    private fun layoutRows(rows: List<WorkspacePageRow>, gridColumns: Int): List<WorkspaceItem> {
        // At least one column, so the modulo below never divides by zero; columns is 0 before
        // load().
        val columns = gridColumns.coerceAtLeast(1)
        val sectionsType = WorkspacePageSectionListType().type
        val items = mutableListOf<WorkspaceItem>()
        rows.sortedBy { it.order }.forEach { row ->
            val sections: List<WorkspacePageSectionResponse> = gson.fromJson(row.sectionsJson, sectionsType) ?: emptyList()
            var used = 0
            sections.forEach { section ->
                val span = min(section.getColumnSpan() ?: columns, columns)
                // The section does not fit on the current line, so the line is closed with empty
                // cells and the section starts a new one.
                if (used > 0 && used + span > columns) {
                    repeat(columns - used) { items += WorkspaceItem(row, null) }
                    used = 0
                }
                // The offset is kept only if offset and span fit on the line; otherwise it is
                // dropped.
                val offset = if (used + section.offset + span <= columns) section.offset else 0
                repeat(offset) { items += WorkspaceItem(row, null) }
                items += WorkspaceItem(row, section)
                // The modulo returns to 0 when the line is exactly full. Example with 4 columns:
                // span 2 with offset 1 gives [empty, A], used 3. Then span 3 closes the line with
                // 1 empty, places B, used 3, and the row ends with 1 more empty.
                used = (used + offset + span) % columns
            }
            if (used > 0) {
                repeat(columns - used) { items += WorkspaceItem(row, null) }
            }
        }
        return items
    }

    companion object {
        private const val NAVIGATION_TYPE_PAGE = "page"
    }
}
