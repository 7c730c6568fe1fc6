/*
 * Downloads the workspaces for the last active context and stores each one, with its pages and
 * page rows, in the database. Stored workspaces whose slugs are missing from the response are then
 * deleted. syncAsync runs sync on GlobalScope and returns a CompletableFuture for callers outside
 * coroutines. Any throwable is caught, so the future completes normally even when the sync fails.
 */
package com.zenveria.android.features.workspace

import android.annotation.SuppressLint
import com.google.gson.GsonBuilder
import com.zenveria.android.network.provider.ZenveriaProvider
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionResponse
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionResponseDeserializer
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.future.future

@SuppressLint("CheckResult")
class WorkspaceProvider : ZenveriaProvider() {
    fun syncAsync(): CompletableFuture<Unit> = GlobalScope.future {
        sync()
    }

    suspend fun sync() {
        try {
            val contextId = settingsManager.lastActiveContextId
            // This Gson instance is handed to each row's toModel.
            val gson = GsonBuilder().registerTypeAdapter(
                WorkspacePageSectionResponse::class.java,
                WorkspacePageSectionResponseDeserializer()
            ).create()
            val userId = contextId.userId
            val csSlug = contextId.contentSourceSlug

            val response = zenveriaApi.getWorkspaces(userId, csSlug)
            // The index is the workspace's position in the response.
            response.workspaces?.forEachIndexed { index, workspaceResponse ->
                val workspace = workspaceResponse.toModel(contextId.userId, index)

                // The home page sorts first because its empty-string key sorts before any title;
                // counter is then the sorted position.
                val pages = workspaceResponse.pages
                    .sortedBy { if (it.slug == workspace.homePageSlug) "" else it.metadata.title }
                    .mapIndexed { counter, page -> page.toModel(workspace.slug, counter) }

                // Rows keep the response's page order, and each page's rows are numbered from
                // zero.
                val pageData = workspaceResponse.pages.map { page ->
                    page.layout.rows.mapIndexed { counter, row ->
                        row.toModel(workspace.slug, page.slug, counter, gson)
                    }
                }.flatten()

                databaseManager.insertOrUpdateWorkspace(workspace, pages, pageData)
            }

            // Runs after all inserts; a null workspace list still makes this call, with no slugs.
            databaseManager.deleteOtherWorkspaces(response.workspaces?.map { it.slug } ?: listOf())
        } catch (e: Throwable) {
            // Sync failures are ignored.
        }
    }
}
