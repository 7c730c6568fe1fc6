/*
 * Describes a share link as Gson parses it: name, access mode, slugs and origin fields. Access is
 * nullable, so a missing or unrecognised mode string becomes null. isCollection is computed from
 * type, not read from the JSON.
 */
package com.zenveria.android.network.rest.shares

import com.google.gson.annotations.SerializedName

data class ShareLinkMetadataResponse(
    @SerializedName("name")
    var name: String,

    @SerializedName("access")
    var access: ShareLinkAccess?,

    @SerializedName("slug")
    var slug: String,

    @SerializedName("contentSlug")
    var contentSlug: String?,

    @SerializedName("collectionSlug")
    var collectionSlug: String?,

    @SerializedName("type")
    var type: String,

    @SerializedName("source")
    var source: String,

    @SerializedName("environmentName")
    var environmentName: String,

    @SerializedName("companyCode")
    var companyCode: String,
) {

    // Values

    val isCollection: Boolean
        get() = TypeCollection == type

    // Companion

    companion object {
        /**
         * The match is exact and case-sensitive, so a type of "collection" makes isCollection
         * false.
         */
        private const val TypeCollection = "Collection"
    }
}
