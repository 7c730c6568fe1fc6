/*
 * Maps a share link's access mode to and from lowercase JSON strings through Gson.
 */
package com.zenveria.android.network.rest.shares

import com.google.gson.annotations.SerializedName

enum class ShareLinkAccess {
    @SerializedName("public") PUBLIC,
    @SerializedName("password") PASSWORD,
    @SerializedName("permission") PERMISSION,
}
