/*
 * Carries the slug of the collection to request, sent under "slug".
 */
package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName

data class GetCollectionRequest(
  @SerializedName("slug")
  var slug: String
)
