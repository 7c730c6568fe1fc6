/*
 * Lets Gson turn ISO-8601 strings that carry a UTC offset into ThreeTenBP OffsetDateTime values
 * once it is registered as a type adapter.
 */
package com.zenveria.android.network.rest

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.lang.reflect.Type

class SimpleISO8601DateDeserializer : JsonDeserializer<OffsetDateTime> {
  companion object {
    val DateFormat: DateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME
  }

  override fun deserialize(
    json: JsonElement,
    typeOfT: Type,
    context: JsonDeserializationContext
  ): OffsetDateTime {
    // A JSON object or array here makes asJsonPrimitive throw. Text without an offset makes parse
    // throw DateTimeParseException.
    val jsonPrimitive: JsonPrimitive = json.asJsonPrimitive
    return OffsetDateTime.parse(jsonPrimitive.asString, DateFormat)
  }
}
