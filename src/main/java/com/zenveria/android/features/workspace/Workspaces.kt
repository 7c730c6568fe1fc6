/*
 * Extension functions that turn network responses for workspaces, pages, metadata and page rows
 * into local model objects. The caller supplies the owning user or parent slugs and the position
 * in the list.
 */
package com.zenveria.android.features.workspace

import com.google.gson.Gson
import com.zenveria.android.network.rest.workspaces.WorkspaceMetadataResponse
import com.zenveria.android.network.rest.workspaces.WorkspacePageResponse
import com.zenveria.android.network.rest.workspaces.WorkspacePageRowResponse
import com.zenveria.android.network.rest.workspaces.WorkspaceResponse

/**
 * homePageSlug is copied out of the metadata into its own field and also stays inside the
 * converted metadata.
 */
fun WorkspaceResponse.toModel(userId: String, order: Int): Workspace {
    return Workspace(slug, userId, order, metadata.homePageSlug, metadata.toModel())
}

fun WorkspacePageResponse.toModel(workspaceSlug: String, order: Int): WorkspacePage {
    return WorkspacePage(slug, workspaceSlug, order, metadata.toModel())
}

fun WorkspaceMetadataResponse.toModel(): WorkspaceMetadata {
    return WorkspaceMetadata(
        title,
        backgroundColor,
        textColor,
        backgroundImageSlug,
        backgroundImageFileSlug,
        backgroundImageXPosition,
        backgroundImageYPosition
    )
}

fun WorkspacePageRowResponse.toModel(
    workspaceSlug: String,
    pageSlug: String,
    order: Int,
    serializer: Gson
): WorkspacePageRow {
    // Sections are stored as a JSON string made by the given Gson instance. Whoever reads them
    // back must deserialize them into a matching type.
    val sections = serializer.toJson(this.sections)
    return WorkspacePageRow(workspaceSlug, pageSlug, order, sections)
}
