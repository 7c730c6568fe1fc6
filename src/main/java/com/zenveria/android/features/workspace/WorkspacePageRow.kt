package com.zenveria.android.features.workspace

/**
 * Represents a page of a workspace
 * @property workspaceSlug the slug of the workspace.
 * @property pageSlug the slug of the page.
 * @property order the order position of the page in the workspace
 * @property sectionsJson the page sections as json
 */
data class WorkspacePageRow(
  val workspaceSlug: String,
  val pageSlug: String,
  val order: Int,
  val sectionsJson: String
)
