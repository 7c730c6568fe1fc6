/*
 * Models the API's error payload as a string code and message, with named constants for the
 * invalid-token, invalid-share and wrong-password codes.
 */
package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName

data class ZenveriaErrorResponse(
  @SerializedName(value = "code") var code: String,
  @SerializedName(value = "message") var message: String,
) {
  companion object {
    const val CodeInvalidToken = "20"
    const val CodeShareNotValid = "1600"
    const val CodePasswordIncorrect = "1601"
  }
}
