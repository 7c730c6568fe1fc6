package com.zenveria.android;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.network.INetworkManager;

import javax.inject.Inject;

/**
 * Holds the database and network managers for application-wide helpers; created and injected by
 * the component ({@code ZenveriaComponent.inject(ApplicationUtilities)}), no other member is used.
 */
public class ApplicationUtilities
{
	@Inject transient IDatabaseManager databaseManager;
	@Inject transient INetworkManager networkManager;

	public ApplicationUtilities()
	{
		Zenveria.getComponent().inject(this);
	}
}
