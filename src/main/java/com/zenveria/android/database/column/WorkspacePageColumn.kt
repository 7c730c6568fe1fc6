/*
 * Lists the workspace page table's columns with their TypeColumn and definition strings. It
 * repeats the workspace's metadata columns under identical names, which lets WorkspaceRequestor
 * read pages and workspaces with one metadata reader.
 */
package com.zenveria.android.database.column

import com.zenveria.android.database.request.IDatabaseManager

enum class WorkspacePageColumn(
    private val columnName: String,
    private val columnType: TypeColumn,
    private val columnDefinitions: String
) : IDatabaseManager.ColumnExTypeinfo {
    SLUG("slug", TypeColumn.STRING, "not null unique"),
    /**
     * Links each page to its workspace; WorkspaceRequestor deletes and queries pages by this
     * value.
     */
    WORKSPACE_SLUG("workspaceSlug", TypeColumn.STRING, "not null"),
    ORDER("itemOrder", TypeColumn.INT, "not null"),
    TITLE("title", TypeColumn.STRING, "not null"),
    BACKGROUND_COLOR("backgroundColor", TypeColumn.STRING, ""),
    TEXT_COLOR("textColor", TypeColumn.STRING, ""),
    BACKGROUND_IMAGE_SLUG("backgroundImageSlug", TypeColumn.STRING, ""),
    BACKGROUND_IMAGE_FILE_SLUG("backgroundImageFileSlug", TypeColumn.STRING, ""),
    BACKGROUND_IMAGE_X_POS("backgroundImageXPosition", TypeColumn.STRING, ""),
    BACKGROUND_IMAGE_Y_POS("backgroundImageYPosition", TypeColumn.STRING, "");

    /**
     * The index follows declaration order, so new constants belong at the end if existing indexes
     * must hold.
     */
    override fun index(): Int {
        return this.ordinal
    }

    override fun column(): String {
        return columnName
    }

    override fun getColumnType(): TypeColumn {
        return columnType
    }

    override fun getColumnDefinitions(): String {
        return columnDefinitions
    }
}
