package com.zenveria.android.network.rest

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.google.gson.annotations.SerializedName
import com.zenveria.android.Zenveria

/**
 * Requests a 'getToken' operation and defines the response.
 * @param thirdPartyUserID the id given by the client.
 * @param appId the app slug/id
 * @param duration the expected session duration.
 */
data class GetToken(
    @SerializedName("thirdPartyUserID") val thirdPartyUserID: String,
    @SerializedName("app_id") val appId: String,
    @SerializedName("duration") val duration: String,
    @SerializedName("deviceName") val deviceName: String,
    @SerializedName("osVersion") val osVersion: String,
    @SerializedName("appVersion") val appVersion: String
) {

    companion object {

        /**
         * Creates a GetToken object from the service's current state.
         */

        @Throws(PackageManager.NameNotFoundException::class)
        fun fromCurrentState(context: Context): GetToken {
            // Duration is always sent as an empty string. Arguments are positional, so they must
            // follow the constructor order.
            return GetToken(
                Zenveria.getUniqueDeviceId(),
                Zenveria.getAppId(),
                "",
                Build.MODEL,
                Build.VERSION.RELEASE,
                getVersionCode(context)
            )
        }

        /**
         * Throws NameNotFoundException if the package lookup fails, and fromCurrentState passes it
         * on to its caller.
         */
        @Throws(PackageManager.NameNotFoundException::class)
        private fun getVersionCode(context: Context): String {
            // longVersionCode exists from API 28 (P) and includes the major version bits, so it
            // can exceed the int range.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                pInfo.longVersionCode.toString()
            } else {
                // Before API 28, only the int versionCode is available.
                @Suppress("DEPRECATION")
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                @Suppress("DEPRECATION")
                pInfo.versionCode.toString()
            }

        }
    }
}
