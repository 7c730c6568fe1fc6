/*
 * Base for API handlers that holds the network manager the subclass passes in, plus an injected
 * database manager, and gives subclasses a token check to run before authenticated calls.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.network.NetworkManager;

import javax.inject.Inject;

public abstract class NetworkHandler {

	/**
	 * Reference to {@link NetworkManager}.
	 */
	protected NetworkManager networkManager;


	/**
	 * Database manager for storing API responses.
	 */
	@Inject
	transient IDatabaseManager databaseManager;
	public NetworkHandler(NetworkManager networkManager) {
		this.networkManager = networkManager;
		// Overload resolution uses the static type NetworkHandler here, so only this class's own
		// field is injected.
		Zenveria.getComponent().inject(this);
	}



	/**
	 * Asks for a new token only when the current one is reported invalid.
	 */
	protected void refreshToken() {
		if (!networkManager.isTokenValid()) {
			networkManager.refreshToken();
		}
	}
}
