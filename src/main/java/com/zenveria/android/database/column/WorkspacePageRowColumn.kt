/*
 * Lists the page row table's columns. No column is unique, so rows are told apart only by
 * workspace slug, page slug and order.
 */
package com.zenveria.android.database.column

import com.zenveria.android.database.request.IDatabaseManager

enum class WorkspacePageRowColumn(
    private val columnName: String,
    private val columnType: TypeColumn,
    private val columnDefinitions: String
) : IDatabaseManager.ColumnExTypeinfo {
    WORKSPACE_SLUG("workspaceSlug", TypeColumn.STRING, "not null"),
    PAGE_SLUG("pageSlug", TypeColumn.STRING, "not null"),
    ORDER("itemOrder", TypeColumn.INT, "not null"),
    /**
     * Holds the row's sections as text; WorkspaceRequestor writes sectionsJson into it.
     */
    SECTIONS("sections", TypeColumn.STRING, "not null");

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
