/*
 * Holds a collection's name, item and share counts, message and optional content list, which it
 * exposes through GetItemResponse.
 */
package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName

data class GetCollectionResponse(
  @SerializedName("message")
  val message: String,
  @SerializedName("name")
  val name: String,
  @SerializedName("itemCount")
  val itemCount: Int,
  @SerializedName("shareCount")
  val shareCount: Int,
  @SerializedName("content")
  override val content: List<GetItemContent>?
) : GetItemResponse
