/*
 * Base for providers. It holds the injected network, API, app, database and settings dependencies
 * and decides whether a network sync should run. The constructor injects itself through
 * Zenveria.getComponent(), so a subclass's fields are filled before the subclass constructor body
 * runs.
 */
package com.zenveria.android.network.provider;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.rest.ZenveriaApiHelper;

import javax.inject.Inject;

public class ZenveriaProvider {

    @Inject
    protected transient INetworkManager networkManager;

    @Inject
    protected transient ZenveriaApiHelper zenveriaApi;

    @Inject
    transient IZenveria app;

    @Inject
    protected transient IDatabaseManager databaseManager;

    @Inject
    protected transient ISettingsManager settingsManager;

    public ZenveriaProvider(){
        Zenveria.getComponent().inject(this);
    }

    /**
     * getLastActiveContextId() must return non-null, or this throws NullPointerException.
     */
    protected boolean isUserDefault() {
        return ("app_context_system".equals(settingsManager.getLastActiveContextId().getUserId()));
    }

    /**
     * Sync runs only when online and the active user is not the default one; the offline check is
     * made first.
     */
    public boolean requiredSync() {
        if (app.isOffline()) {
            return false;
        }

        if (isUserDefault()) {
            return false;
        }

        return true;
    }
}
