/*
 * Carries a search query as a Gson-serialized body, with each property written under the JSON key
 * named in its annotation.
 */
package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName

data class SearchRequest(
  @SerializedName("includeCollections")
  val includeCollections: Boolean,
  @SerializedName("includeWorkspaces")
  val includeWorkspaces: Boolean,
  @SerializedName("offset")
  val offset: Int,
  @SerializedName("limit")
  val limit: Int,
  @SerializedName("term")
  val term: String
)
