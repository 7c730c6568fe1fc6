/*
 * Wraps a workspace page and an optional file slug as an element keyed by the page slug and the
 * workspace slug.
 */
package com.zenveria.android.features.workspace

import com.google.gson.stream.JsonWriter
import com.zenveria.android.enums.Scheme
import com.zenveria.android.pieces.AbstractElement

class WorkspacePageElement(
    val page: WorkspacePage,
    val fileSlug: String?
) : AbstractElement(page.slug, null, page.workspaceSlug) {
    /**
     * Every kind check here returns false, so this element never counts as a channel, document,
     * episode, media item or show.
     */
    override fun isChannel(): Boolean {
        return false
    }

    override fun isDocument(): Boolean {
        return false
    }

    override fun isEpisode(): Boolean {
        return false
    }

    override fun isMediaItem(): Boolean {
        return false
    }

    override fun isShow(): Boolean {
        return false
    }

    override fun saveToDatabase() {
    }

    override fun toJsonObject(writer: JsonWriter, scheme: Scheme, version: String?) {
    }
}
