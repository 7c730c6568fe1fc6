/*
 * Describes one file dependency by type, id and creation date, mapped from JSON.
 */
package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName
import java.util.Date

data class GetFileDependencyResponse(
  @SerializedName("type")
  var type: String,
  @SerializedName("id")
  var id: String,
  @SerializedName("created")
  var created: Date
)
