/*
 * Reads and writes workspaces, their pages and page rows in the SQLCipher database through
 * database, mapping cursor rows to model objects and models to ContentValues. The public methods
 * are synchronized on the requestor, so they do not interleave with each other on one instance.
 * Writes replace a workspace's pages and rows wholesale inside a transaction. A separate pruning
 * call removes each workspace outside a given slug list together with its pages and rows. Column
 * names come from the companion constants, which must match the column enums.
 */
package com.zenveria.android.database.retriever

import android.content.ContentValues
import android.util.Log
import com.zenveria.android.database.DatabaseTables.TABLE_WORKSPACE
import com.zenveria.android.database.DatabaseTables.TABLE_WORKSPACE_PAGE
import com.zenveria.android.database.DatabaseTables.TABLE_WORKSPACE_PAGE_ROW
import com.zenveria.android.features.workspace.Workspace
import com.zenveria.android.features.workspace.WorkspaceMetadata
import com.zenveria.android.features.workspace.WorkspacePage
import com.zenveria.android.features.workspace.WorkspacePageRow
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase

class WorkspaceRequestor : BaseDatabaseRequestor() {
    @Synchronized
    @JvmOverloads
    fun getWorkspaces(userId: String = settingsManager.lastActiveContextId.userId) =
        database.query(TABLE_WORKSPACE.tableName, null, "$USER=?", arrayOf(userId), null, null, "$ORDER ASC")
            .map { getWorkspace(it) }

    /**
     * Returns the first matching workspace, or null when none match; use closes the cursor either
     * way.
     */
    @Synchronized
    @JvmOverloads
    fun getWorkspaceBySlug(slug: String, userId: String = settingsManager.lastActiveContextId.userId) =
        database.query(TABLE_WORKSPACE.tableName, null, "$SLUG=? AND $USER=?", arrayOf(slug, userId), null, null, null)
            .use { if(it.moveToFirst()) getWorkspace(it) else null }

    /**
     * Pages and rows are filtered only by the parent slug, not by user.
     */
    @Synchronized
    fun getWorkspacePages(workspaceSlug: String) =
        database.query(TABLE_WORKSPACE_PAGE.tableName, null, "$WORKSPACE_SLUG=?", arrayOf(workspaceSlug), null, null, "$ORDER ASC")
            .map { getWorkspacePage(it) }

    @Synchronized
    fun getWorkspacePageRows(pageSlug: String) =
        database.query(TABLE_WORKSPACE_PAGE_ROW.tableName, null, "$PAGE_SLUG=?", arrayOf(pageSlug), null, null, "$ORDER ASC")
            .map { getWorkspacePageRow(it) }

    /**
     * Inside one transaction, drops the pages and rows stored under workspace.slug, inserts the
     * given ones, then writes the workspace row with CONFLICT_REPLACE so an existing slug is
     * overwritten. Returns true on success, or logs any Throwable and returns false.
     */
    @Synchronized
    @JvmOverloads
    fun insertOrUpdateWorkspace(
        workspace: Workspace,
        pages: List<WorkspacePage>,
        pageRows: List<WorkspacePageRow>,
        userId: String = settingsManager.lastActiveContextId.userId
    ) =
        try {
            database.beginTransaction()
            database.delete(TABLE_WORKSPACE_PAGE.tableName, "$WORKSPACE_SLUG=?", arrayOf(workspace.slug))
            // Rows are removed by their workspace slug, so rows passed in should carry
            // workspace.slug, or a later update will not clear them.
            database.delete(TABLE_WORKSPACE_PAGE_ROW.tableName, "$WORKSPACE_SLUG=?", arrayOf(workspace.slug))
            pages.forEach { database.insert(TABLE_WORKSPACE_PAGE.tableName, null, createContentValues(it)) }
            pageRows.forEach { database.insert(TABLE_WORKSPACE_PAGE_ROW.tableName, null, createContentValues(it)) }
            database.insertWithOnConflict(TABLE_WORKSPACE.tableName, null, createContentValues(workspace, userId), SQLiteDatabase.CONFLICT_REPLACE)
            database.setTransactionSuccessful()
            true
        } catch (e: Throwable) {
            Log.e("WorkspaceDB", "Error adding/updating workspace", e)
            false
        } finally {
            // Runs on both paths: it commits if setTransactionSuccessful ran, otherwise it rolls
            // back every delete and insert above.
            database.endTransaction()
        }

    /**
     * Deletes each workspace whose slug is not in slugsToKeep, plus the pages and rows with such a
     * workspace slug, in one transaction. No user filter applies, so this covers all users.
     * Returns true on success, or false after logging any Throwable.
     */
    @Synchronized
    fun deleteOtherWorkspaces(slugsToKeep: List<String>) =
        try {
            // One "?" placeholder per slug to keep
            val notInClause = " NOT IN (${slugsToKeep.joinToString { "?" }})"
            database.beginTransaction()
            database.delete(TABLE_WORKSPACE.tableName, SLUG + notInClause, slugsToKeep.toTypedArray())
            // Pages and rows are pruned by workspaceSlug, so they survive only when their
            // workspace is kept.
            database.delete(TABLE_WORKSPACE_PAGE.tableName, WORKSPACE_SLUG + notInClause, slugsToKeep.toTypedArray())
            database.delete(TABLE_WORKSPACE_PAGE_ROW.tableName, WORKSPACE_SLUG + notInClause, slugsToKeep.toTypedArray())
            database.setTransactionSuccessful()
            true
        } catch (e: Throwable) {
            Log.e("WorkspaceDB", "Error removing old workspaces", e)
            false
        } finally {
            database.endTransaction()
        }

    /**
     * Reads columns by name, so it needs a cursor over all columns, as the null projection in the
     * queries gives.
     */
    private fun getWorkspace(cursor: Cursor) =
        Workspace(
            cursor.getString(cursor.getColumnIndex(SLUG)),
            cursor.getString(cursor.getColumnIndex(USER)),
            cursor.getInt(cursor.getColumnIndex(ORDER)),
            cursor.getString(cursor.getColumnIndex(HOME_PAGE_SLUG)),
            getWorkspaceMetadata(cursor)
        )

    private fun getWorkspacePage(cursor: Cursor) =
        WorkspacePage(
            cursor.getString(cursor.getColumnIndex(SLUG)),
            cursor.getString(cursor.getColumnIndex(WORKSPACE_SLUG)),
            cursor.getInt(cursor.getColumnIndex(ORDER)),
            getWorkspaceMetadata(cursor)
        )

    /**
     * Shared by workspace and page rows, which store metadata under identical column names.
     */
    private fun getWorkspaceMetadata(cursor: Cursor) =
        WorkspaceMetadata(
            cursor.getString(cursor.getColumnIndex(TITLE)),
            cursor.getString(cursor.getColumnIndex(BACKGROUND_COLOR)),
            cursor.getString(cursor.getColumnIndex(TEXT_COLOR)),
            cursor.getString(cursor.getColumnIndex(BACKGROUND_IMAGE_SLUG)),
            cursor.getString(cursor.getColumnIndex(BACKGROUND_IMAGE_FILE_SLUG)),
            cursor.getString(cursor.getColumnIndex(BACKGROUND_IMAGE_X_POS)),
            cursor.getString(cursor.getColumnIndex(BACKGROUND_IMAGE_Y_POS))
        )

    private fun getWorkspacePageRow(cursor: Cursor) =
        WorkspacePageRow(
            cursor.getString(cursor.getColumnIndex(WORKSPACE_SLUG)),
            cursor.getString(cursor.getColumnIndex(PAGE_SLUG)),
            cursor.getInt(cursor.getColumnIndex(ORDER)),
            cursor.getString(cursor.getColumnIndex(SECTIONS))
        )

    private fun createContentValues(workspace: Workspace, userId: String) =
        ContentValues().apply {
            put(SLUG, workspace.slug)
            put(ORDER, workspace.order)
            // Stores userId rather than workspace.user, so the row belongs to whichever user the
            // caller passes.
            put(USER, userId)
            put(HOME_PAGE_SLUG, workspace.homePageSlug)
            addMetadata(workspace.metadata)
        }

    private fun createContentValues(page: WorkspacePage) =
        ContentValues().apply {
            put(SLUG, page.slug)
            put(WORKSPACE_SLUG, page.workspaceSlug)
            put(ORDER, page.order)
            addMetadata(page.metadata)
        }

    private fun ContentValues.addMetadata(metadata: WorkspaceMetadata) {
        put(TITLE, metadata.title)
        put(BACKGROUND_COLOR, metadata.backgroundColor)
        put(TEXT_COLOR, metadata.textColor)
        put(BACKGROUND_IMAGE_SLUG, metadata.backgroundImageSlug)
        put(BACKGROUND_IMAGE_FILE_SLUG, metadata.backgroundImageFileSlug)
        put(BACKGROUND_IMAGE_X_POS, metadata.backgroundImageXPosition)
        put(BACKGROUND_IMAGE_Y_POS, metadata.backgroundImageYPosition)
    }

    /**
     * Page rows carry no metadata, only their links, order and the sections text.
     */
    private fun createContentValues(pageRow: WorkspacePageRow) =
        ContentValues().apply {
            put(WORKSPACE_SLUG, pageRow.workspaceSlug)
            put(PAGE_SLUG, pageRow.pageSlug)
            put(ORDER, pageRow.order)
            put(SECTIONS, pageRow.sectionsJson)
        }

    // Reads every row through f and closes the cursor afterwards
    private fun <T> Cursor.map(f: (Cursor) -> T): List<T> {
        val ret = mutableListOf<T>()
        // A fresh cursor sits before the first row, so the first moveToNext lands on row one; the
        // loop ends when moveToNext returns false.
        use { while (!isClosed && it.moveToNext()) ret += f(it) }
        return ret.toList()
    }

    companion object {
        /**
         * These names must equal the column names in the column enums, for example itemOrder for
         * every ORDER column.
         */
        private const val SLUG = "slug"
        private const val USER = "user"
        private const val ORDER = "itemOrder"
        private const val HOME_PAGE_SLUG = "homePageSlug"
        private const val WORKSPACE_SLUG = "workspaceSlug"
        private const val PAGE_SLUG = "pageSlug"
        private const val SECTIONS = "sections"
        private const val TITLE = "title"
        private const val BACKGROUND_COLOR = "backgroundColor"
        private const val TEXT_COLOR = "textColor"
        private const val BACKGROUND_IMAGE_SLUG = "backgroundImageSlug"
        private const val BACKGROUND_IMAGE_FILE_SLUG = "backgroundImageFileSlug"
        private const val BACKGROUND_IMAGE_X_POS = "backgroundImageXPosition"
        private const val BACKGROUND_IMAGE_Y_POS = "backgroundImageYPosition"
    }
}
