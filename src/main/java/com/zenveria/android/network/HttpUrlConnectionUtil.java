package com.zenveria.android.network;

import com.zenveria.android.Zenveria;

import javax.inject.Inject;

/**
 * Holds the network manager for HTTP connection helpers; created and injected by the component
 * ({@code ZenveriaComponent.inject(HttpUrlConnectionUtil)}), no other member is used.
 */
public class HttpUrlConnectionUtil {

    @Inject
    transient INetworkManager networkManager;

    public HttpUrlConnectionUtil() {
        Zenveria.getComponent().inject(this);
    }
}
