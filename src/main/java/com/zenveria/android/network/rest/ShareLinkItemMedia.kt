/*
 * Holds one media entry of a share-link item as Gson reads it from JSON, with numbers kept as
 * text, and converts it into a MediaMode by parsing those strings into numeric and enum fields.
 */
package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName
import com.zenveria.android.enums.ContainerType
import com.zenveria.android.pieces.media.MediaMode

data class ShareLinkItemMedia (
  @SerializedName("audioCodec") val audioCodec: String,
  @SerializedName("bitRate") val bitRate: String,
  @SerializedName("bitRates") val bitRates: List<String>,
  @SerializedName("containerType") val containerType: String,
  @SerializedName("contentType") val contentType: String,
  @SerializedName("duration") val duration: String,
  @SerializedName("fileSize") val fileSize: String,
  @SerializedName("frameRate") val frameRate: String?,
  @SerializedName("grouping") val grouping: String,
  @SerializedName("height") val height: String?,
  @SerializedName("mediaHash") val mediaHash: String,
  @SerializedName("medium") val medium: String,
  @SerializedName("url") val url: String,
  @SerializedName("videoCodec") val videoCodec: String,
  @SerializedName("width") val width: String?,
  @SerializedName("licenseUrl") val licenseUrl: String?,
  @SerializedName("mpdLicenseToken") val mpdLicenseToken: String?,
  @SerializedName("widevineCertUrl") val widevineCertUrl: String?
) {
  /**
   * Builds the MediaMode from the three given identifiers, then copies the codec, container,
   * content type, URL and license values. A non-numeric bitRate, frameRate, height or width makes
   * the parse throw NumberFormatException.
   */
  fun toElement(csSlug: String, episodeSlug: String, user: String): MediaMode {
    val element = MediaMode(csSlug, episodeSlug, user)

    element.audioCodec = audioCodec
    element.bitrate = bitRate.toLong()
    element.containerType = ContainerType.parse(containerType)
    element.contentType = contentType
    element.drmLicenseServerUrl = licenseUrl
    element.mpdLicenseToken = mpdLicenseToken

    // Frame rate is stored both as text and as a float, so "29.97" gives 29.97f. When it is
    // absent, neither field is set.
    if (frameRate != null) {
      element.framerate = frameRate
      element.framerateFloat = frameRate.toFloat()
    }

    // A missing height or width becomes 0 instead of failing.
    element.height = height?.toInt() ?: 0
    element.url = url
    element.width = width?.toInt() ?: 0

    return element
  }

}
