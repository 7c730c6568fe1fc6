/*
 * Turns one page-section JSON object into a WorkspacePageSectionResponse. It reads the shared
 * fields (type, offset, colSpan), matches the type string without regard to case, and picks the
 * metadata class for that type. That class is then filled through Gson's context. Any type not
 * listed maps to Unsupported, so new server types do not fail the parse.
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Locale

/**
 * Gson calls this for each WorkspacePageSectionResponse value, once it is registered as a type
 * adapter.
 */
class WorkspacePageSectionResponseDeserializer : JsonDeserializer<WorkspacePageSectionResponse> {

    /**
     * The result type and the metadata class always come from the same branch, so callers can rely
     * on the type to know which metadata subclass they hold.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): WorkspacePageSectionResponse {
        // asJsonObject throws if the section is not a JSON object, such as an array or a bare
        // value, and that aborts the whole parse.
        val obj = json.asJsonObject

        // A missing or null "type" fails here rather than falling through to Unsupported, because
        // the fallback only covers string values that do not match.
        val type = obj["type"].asString
        // The offset must be numeric, or a numeric string such as "3" that Gson can convert to an
        // Int.
        val offset = obj["offset"].asInt
        // colSpan is kept as a raw string and is never parsed or checked here.
        val colSpan = obj["colSpan"].asString

        // The section type decides which metadata class is deserialized; unknown types fall back to Unsupported.
        return when (type.lowercase(Locale.ROOT)) {
            "text" -> WorkspacePageSectionResponse(
                WorkspacePageSectionType.Text,
                offset,
                colSpan,
                context.deserialize(
                    obj["metadata"],
                    WorkspacePageSectionTextMetadataResponse::class.java
                )
            )
            "image" -> WorkspacePageSectionResponse(
                WorkspacePageSectionType.Image,
                offset,
                colSpan,
                context.deserialize(
                    obj["metadata"],
                    WorkspacePageSectionImageMetadataResponse::class.java
                )
            )
            "search" -> WorkspacePageSectionResponse(
                WorkspacePageSectionType.Search,
                offset,
                colSpan,
                context.deserialize(
                    obj["metadata"],
                    WorkspacePageSectionSearchMetadataResponse::class.java
                )
            )
            "video" -> WorkspacePageSectionResponse(
                WorkspacePageSectionType.Video,
                offset,
                colSpan,
                context.deserialize(
                    obj["metadata"],
                    WorkspacePageSectionVideoMetadataResponse::class.java
                )
            )
            "embed" -> WorkspacePageSectionResponse(
                WorkspacePageSectionType.Embed,
                offset,
                colSpan,
                context.deserialize(
                    obj["metadata"],
                    WorkspacePageSectionEmbedResponse::class.java
                )
            )
            "items" -> WorkspacePageSectionResponse(
                WorkspacePageSectionType.Items,
                offset,
                colSpan,
                context.deserialize(
                    obj["metadata"],
                    WorkspacePageSectionItemsMetadataResponse::class.java
                )
            )
            "navigation" -> WorkspacePageSectionResponse(
                WorkspacePageSectionType.Navigation,
                offset,
                colSpan,
                context.deserialize(
                    obj["metadata"],
                    WorkspacePageSectionNavigationMetadataResponse::class.java
                )
            )
            "folder" -> WorkspacePageSectionResponse(
                WorkspacePageSectionType.Folder,
                offset,
                colSpan,
                context.deserialize(
                    obj["metadata"],
                    WorkspacePageSectionFolderMetadataResponse::class.java
                )
            )
            "html" -> WorkspacePageSectionResponse(
                WorkspacePageSectionType.HTML,
                offset,
                colSpan,
                context.deserialize(
                    obj["metadata"],
                    WorkspacePageSectionHTMLResponse::class.java
                )
            )
            else -> WorkspacePageSectionResponse(
                WorkspacePageSectionType.Unsupported,
                offset,
                colSpan,
                context.deserialize(
                    obj["metadata"],
                    WorkspacePageSectionUnsupportedMetadataResponse::class.java
                )
            )
        }
    }
}
