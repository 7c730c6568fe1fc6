package com.zenveria.android.network.rest

import com.zenveria.android.network.INetworkManager

/**
 * Defines a Zenveria API token.
 * @param token the API token
 * @param tokenID the id of the token
 */
data class ZenveriaAPIToken(
    val token: String,
    val tokenID: String
) {
    /**
     * Determines if this token is valid: both values are non-empty and the network manager reports the token as valid.
     */
    fun isValid(networkManager: INetworkManager): Boolean = (token.isNotEmpty() && tokenID.isNotEmpty() && networkManager.isTokenValid())
}
