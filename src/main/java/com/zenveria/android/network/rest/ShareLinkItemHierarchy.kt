/*
 * Gson-mapped object of three string identifiers and two boolean flags, each read from the JSON
 * key named in its annotation.
 */
package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName

data class ShareLinkItemHierarchy(
  @SerializedName("autoStart")
  val autoStart: Boolean,
  @SerializedName("id")
  val id: String,
  @SerializedName("isMirrorItem")
  val isMirrorItem: Boolean,
  @SerializedName("launchpadId")
  val launchpadId: String,
  @SerializedName("name")
  val name: String
)
