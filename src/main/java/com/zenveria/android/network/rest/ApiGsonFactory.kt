/*
 * Builds the Gson instance for parsing API payloads, with custom deserializers for OffsetDateTime
 * values and for workspace page sections.
 */
package com.zenveria.android.network.rest

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionResponse
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionResponseDeserializer
import org.threeten.bp.OffsetDateTime

internal object ApiGsonFactory : Function0<Gson> {
  override fun invoke(): Gson {
    // serializeNulls makes null properties appear as explicit JSON nulls when objects are written,
    // instead of being dropped.
    return GsonBuilder()
      .registerTypeAdapter(OffsetDateTime::class.java, SimpleISO8601DateDeserializer())
      .registerTypeAdapter(
        WorkspacePageSectionResponse::class.java,
        WorkspacePageSectionResponseDeserializer(),
      ).serializeNulls()
      .create()
  }
}
