/*
 * Supplies the current API token from NetworkManager's state, or null when that token fails its
 * validity check against the injected manager.
 */
package com.zenveria.android.network.rest

import com.zenveria.android.network.INetworkManager
import com.zenveria.android.network.NetworkManager

internal class CurrentApiTokenProvider : Function0<ZenveriaAPIToken?> {

  private val networkManager: INetworkManager

  constructor(networkManager: INetworkManager) : super() {
    this.networkManager = networkManager
  }

  override fun invoke(): ZenveriaAPIToken? {
    // Token and ID are read through NetworkManager itself; the injected instance is used only by
    // the validity check.
    val token = NetworkManager.token
    val tokenID = NetworkManager.tokenID
    val zenveriaAPIToken = ZenveriaAPIToken(token, tokenID)
    return if (!zenveriaAPIToken.isValid(networkManager)) {
      null
    } else {
      zenveriaAPIToken
    }
  }
}
