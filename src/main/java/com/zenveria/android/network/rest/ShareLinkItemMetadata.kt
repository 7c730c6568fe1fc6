/*
 * Gson-mapped title and permission flags of a share-link item. Unlike the two booleans,
 * isPurchased stays a string.
 */
package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName

data class ShareLinkItemMetadata(
  @SerializedName("canDownload") val canDownload: Boolean,
  @SerializedName("canShare") val canShare: Boolean,
  @SerializedName("isPurchased") val isPurchased: String,
  @SerializedName("title") val title: String
)
