/*
 * Sets the app field of an UpdateApplicationDialogFragment from a provider. create wraps the
 * provider, and injectMembers reads it when called and passes the value to the static injectApp,
 * which can also set the field directly.
 */
package com.zenveria.android.ui.dialog;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateApplicationDialogFragment_MembersInjector implements MembersInjector<UpdateApplicationDialogFragment> {
    private final Provider<IZenveria> appProvider;

    public UpdateApplicationDialogFragment_MembersInjector(Provider<IZenveria> appProvider) {
        this.appProvider = appProvider;
    }

    public static MembersInjector<UpdateApplicationDialogFragment> create(Provider<IZenveria> appProvider) {
        return new UpdateApplicationDialogFragment_MembersInjector(appProvider);
    }

    @Override
    public void injectMembers(UpdateApplicationDialogFragment instance) {
        // A value is fetched from the provider on every call.
        injectApp(instance, appProvider.get());
    }

    public static void injectApp(UpdateApplicationDialogFragment instance, IZenveria app) {
        instance.app = app;
    }
}
