/*
 * Gson-mapped search reply holding a total count and a list of GetItemContent results.
 */
package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName

data class SearchResponse(
  @SerializedName("totalResults")
  val totalResults: Int,
  @SerializedName("results")
  val results: List<GetItemContent>
)
