/*
 * Copies an IZenveria and an ISettingsManager from two providers into the app and settingsManager
 * fields of a TermsOfUseDialog. create and the constructor only store the providers; injectMembers
 * asks each provider for a value at call time and hands it to the static setters, which can also
 * be called on their own.
 */
package com.zenveria.android.ui.dialog;

import com.zenveria.android.IZenveria;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TermsOfUseDialog_MembersInjector implements MembersInjector<TermsOfUseDialog> {
    private final Provider<IZenveria> appProvider;
    private final Provider<ISettingsManager> settingsManagerProvider;

    public TermsOfUseDialog_MembersInjector(Provider<IZenveria> appProvider,
            Provider<ISettingsManager> settingsManagerProvider) {
        this.appProvider = appProvider;
        this.settingsManagerProvider = settingsManagerProvider;
    }

    public static MembersInjector<TermsOfUseDialog> create(Provider<IZenveria> appProvider,
            Provider<ISettingsManager> settingsManagerProvider) {
        return new TermsOfUseDialog_MembersInjector(appProvider, settingsManagerProvider);
    }

    @Override
    public void injectMembers(TermsOfUseDialog instance) {
        // Values are fetched on every call, so whether dialogs share instances depends on how the
        // providers are scoped.
        injectApp(instance, appProvider.get());
        injectSettingsManager(instance, settingsManagerProvider.get());
    }

    public static void injectApp(TermsOfUseDialog instance, IZenveria app) {
        instance.app = app;
    }

    public static void injectSettingsManager(TermsOfUseDialog instance,
            ISettingsManager settingsManager) {
        instance.settingsManager = settingsManager;
    }
}
