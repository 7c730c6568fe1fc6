/*
 * Dagger members injector that fills AdvancedSearchFilter's settingsManager from a provider,
 * fetching a value from the provider on each injectMembers call.
 */
package com.zenveria.android.ui.adapter.search;

import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdvancedSearchFilter_MembersInjector implements MembersInjector<AdvancedSearchFilter> {

    private final Provider<ISettingsManager> settingsManagerProvider;

    public AdvancedSearchFilter_MembersInjector(Provider<ISettingsManager> settingsManagerProvider) {
        this.settingsManagerProvider = settingsManagerProvider;
    }

    public static MembersInjector<AdvancedSearchFilter> create(Provider<ISettingsManager> settingsManagerProvider) {
        return new AdvancedSearchFilter_MembersInjector(settingsManagerProvider);
    }

    @Override
    public void injectMembers(AdvancedSearchFilter instance) {
        injectSettingsManager(instance, settingsManagerProvider.get());
    }

    /**
     * Subclass injectors reuse this static helper to set the inherited field. It writes the
     * package-visible field directly, so the field must stay non-private.
     */
    public static void injectSettingsManager(AdvancedSearchFilter instance, ISettingsManager settingsManager) {
        instance.settingsManager = settingsManager;
    }
}
