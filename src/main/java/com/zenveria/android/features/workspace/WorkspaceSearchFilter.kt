/*
 * Searches workspace content in the database and turns each match into a full media item or
 * channel. The resolved list is cached on the view model under this filter's query. The callback
 * then receives the list, cut to the limit, on the main thread. retrieveSearchValues is the lookup
 * hook for the AdvancedSearchFilter base, and publishResults does the resolving on the IO
 * dispatcher.
 */
package com.zenveria.android.features.workspace

import android.widget.Filter
import androidx.lifecycle.viewModelScope
import com.zenveria.android.model.ItemId
import com.zenveria.android.pieces.AbstractElement
import com.zenveria.android.ui.adapter.search.AdvancedSearchFilter
import com.zenveria.android.ui.binder.data.ChannelBinderData
import com.zenveria.android.ui.binder.data.ContentData
import com.zenveria.android.ui.binder.data.MediaItemBinderData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WorkspaceSearchFilter internal constructor(
    private val viewModel: WorkspacePageViewModel,
    private val query: String,
    private val limit: Int?,
    private val callback: (List<AbstractElement>) -> Unit
) : AdvancedSearchFilter() {
    /**
     * Uses the query passed in here, not the constructor field.
     */
    override fun retrieveSearchValues(query: String): List<ContentData> = viewModel
        .databaseManager
        .getSearchFullContent(query, true)

    override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            // Null results, or values that are not an ArrayList, give an empty list.
            val items = (results?.values as? ArrayList<ContentData>)?.let { list ->
                list.mapNotNull {
                    // Other ContentData kinds, and lookups that return null, are dropped.
                    when (it) {
                        is MediaItemBinderData -> viewModel.mediaManager.getMediaItem(
                            ItemId.make(
                                it.slug,
                                it.contentSourceSlug,
                                it.user
                            )
                        ) as AbstractElement?
                        is ChannelBinderData -> viewModel.channelsManager.getChannel(
                            ItemId.make(
                                it.slug,
                                it.contentSourceSlug,
                                it.user
                            )
                        ) as AbstractElement?
                        else -> null
                    }
                }
            } ?: emptyList()

            // The cache holds the full list, before the limit is applied.
            viewModel.searchCache[query] = items
            // For example, a limit of 3 on 10 items gives 3; a null limit gives all 10.
            val values = limit?.let { items.take(it) } ?: items
            withContext(Dispatchers.Main) {
                callback(values)
            }
        }
    }
}
