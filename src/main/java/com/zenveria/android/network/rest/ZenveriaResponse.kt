/*
 * Generic envelope around a typed API payload, carrying status and duration as strings. isStatusOK
 * is true only for the exact, case-sensitive status "ok".
 */
package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName

data class ZenveriaResponse<RESPONSE>(
  @SerializedName(value = "status") var status: String,
  @SerializedName(value = "duration") var duration: String,
  @SerializedName(value = "response") var response: RESPONSE,
) {
  val isStatusOK: Boolean
    get() {
      return status == "ok"
    }
}
