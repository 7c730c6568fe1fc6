/*
 * Carries the slug of the file to request, sent under "slug".
 */
package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName

data class GetFileRequest(
  @SerializedName("slug")
  var slug: String
)
