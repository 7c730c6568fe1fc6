/*
 * Pairs a section's type, offset and column span with its metadata, and derives layout facts from
 * them.
 */
package com.zenveria.android.network.rest.workspaces

data class WorkspacePageSectionResponse(
    val type: WorkspacePageSectionType,
    val offset: Int,
    val colSpan: String,
    val metadata: WorkspacePageSectionMetadataResponse
) {
    companion object {
        /**
         * Navigation type strings that count as dynamic; matching is exact and case-sensitive.
         */
        private val dynamicNavTypes = listOf("dock", "crescent", "carousel")
    }

    fun isDynamicNavigation(): Boolean {
        if (type == WorkspacePageSectionType.Navigation) {
            // A Navigation section whose metadata is any other class makes this cast throw
            // ClassCastException.
            when ((metadata as WorkspacePageSectionNavigationMetadataResponse).type) {
                in dynamicNavTypes -> return true
            }
        }

        return false
    }

    // colSpan looks like "N-col"; returns N, or null if it isn't a number
    fun getColumnSpan(): Int? = colSpan.replace("-col", "").toIntOrNull()
}
