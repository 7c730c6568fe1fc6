/*
 * Lists one value per section type the deserializer knows, plus Unsupported.
 */
package com.zenveria.android.network.rest.workspaces

enum class WorkspacePageSectionType {
    Folder,
    Text,
    Image,
    Search,
    Video,
    Embed,
    Items,
    Navigation,
    HTML,
    Unsupported
}
