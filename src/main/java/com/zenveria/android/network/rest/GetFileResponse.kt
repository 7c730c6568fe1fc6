/*
 * Maps a file's JSON description: its slug, type, MIME type, filename and asset state, plus lists
 * of its variants and its dependencies.
 */
package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName

data class GetFileResponse(
  @SerializedName("slug")
  var slug: String,
  @SerializedName("type")
  var type: String,
  @SerializedName("mimeType")
  var mimeType: String,
  @SerializedName("filename")
  var filename: String,
  @SerializedName("assetState")
  var assetState: String,
  @SerializedName("variants")
  var variants: List<GetFileVariantResponse>,
  @SerializedName("dependencies")
  var dependencies: List<GetFileDependencyResponse>
)
