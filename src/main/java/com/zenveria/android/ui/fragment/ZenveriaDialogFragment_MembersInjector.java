/*
 * Sets the single injectable app field of a ZenveriaDialogFragment from a Dagger provider, either
 * through injectMembers or through the static injectApp.
 */
package com.zenveria.android.ui.fragment;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ZenveriaDialogFragment_MembersInjector implements MembersInjector<ZenveriaDialogFragment> {
    private final Provider<IZenveria> appProvider;

    public ZenveriaDialogFragment_MembersInjector(Provider<IZenveria> appProvider) {
        this.appProvider = appProvider;
    }

    public static MembersInjector<ZenveriaDialogFragment> create(Provider<IZenveria> appProvider) {
        return new ZenveriaDialogFragment_MembersInjector(appProvider);
    }

    @Override
    public void injectMembers(ZenveriaDialogFragment instance) {
        // The provider is asked for a value on every injectMembers call, not once when this
        // injector is built.
        injectApp(instance, appProvider.get());
    }

    public static void injectApp(ZenveriaDialogFragment instance, IZenveria app) {
        // Plain field write, reachable because this class shares the dialog's package.
        instance.app = app;
    }
}
