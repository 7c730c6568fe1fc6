/*
 * Gson-mapped id and value strings, declared var so either can be reassigned after parsing.
 */
package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName

data class ZenveriaTokenResponse(
  @SerializedName("id")
  var id: String,
  @SerializedName("value")
  var value: String
)
