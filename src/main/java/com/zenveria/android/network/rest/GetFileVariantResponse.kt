/*
 * Gson-mapped model of one file variant returned by the API; height and width are kept as strings,
 * not numbers.
 */
package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName

data class GetFileVariantResponse(
    @SerializedName("url") var url: String,
    @SerializedName("mimeType") var mimeType: String,
    @SerializedName("type") var type: String,
    @SerializedName("mediaHash") var mediaHash: String,
    @SerializedName("height") var height: String,
    @SerializedName("width") var width: String
)
