/*
 * Dagger members injector for InteractivesSearchFilter that sets both its inherited
 * settingsManager and its own databaseManager. The inherited field is written through
 * AdvancedSearchFilter_MembersInjector's static helper, which keeps the parent's injection logic
 * in one place.
 */
package com.zenveria.android.ui.adapter.search;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InteractivesSearchFilter_MembersInjector implements MembersInjector<InteractivesSearchFilter> {

    private final Provider<ISettingsManager> settingsManagerProvider;

    private final Provider<IDatabaseManager> databaseManagerProvider;

    public InteractivesSearchFilter_MembersInjector(Provider<ISettingsManager> settingsManagerProvider, Provider<IDatabaseManager> databaseManagerProvider) {
        this.settingsManagerProvider = settingsManagerProvider;
        this.databaseManagerProvider = databaseManagerProvider;
    }

    public static MembersInjector<InteractivesSearchFilter> create(Provider<ISettingsManager> settingsManagerProvider, Provider<IDatabaseManager> databaseManagerProvider) {
        return new InteractivesSearchFilter_MembersInjector(settingsManagerProvider, databaseManagerProvider);
    }

    @Override
    public void injectMembers(InteractivesSearchFilter instance) {
        // Parent fields are injected before the subclass's own, following the class hierarchy.
        // Each call pulls a new value from its provider.
        AdvancedSearchFilter_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
        injectDatabaseManager(instance, databaseManagerProvider.get());
    }

    /**
     * Writes the package-visible field directly, which is why the injector must share the filter's
     * package.
     */
    public static void injectDatabaseManager(InteractivesSearchFilter instance, IDatabaseManager databaseManager) {
        instance.databaseManager = databaseManager;
    }
}
