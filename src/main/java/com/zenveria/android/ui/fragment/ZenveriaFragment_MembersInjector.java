/*
 * Injects the app field of a ZenveriaFragment from a Dagger provider. Its static injectApp is also
 * called by the MediaDownloaderFragment injector.
 */
package com.zenveria.android.ui.fragment;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ZenveriaFragment_MembersInjector implements MembersInjector<ZenveriaFragment> {
    private final Provider<IZenveria> appProvider;

    public ZenveriaFragment_MembersInjector(Provider<IZenveria> appProvider) {
        this.appProvider = appProvider;
    }

    public static MembersInjector<ZenveriaFragment> create(Provider<IZenveria> appProvider) {
        return new ZenveriaFragment_MembersInjector(appProvider);
    }

    @Override
    public void injectMembers(ZenveriaFragment instance) {
        injectApp(instance, appProvider.get());
    }

    public static void injectApp(ZenveriaFragment instance, IZenveria app) {
        // Writes the protected field, which is reachable here because this class shares the
        // fragment's package.
        instance.app = app;
    }
}
