/*
 * Dagger members injector that assigns FilterDialogFragment's settingsManager field from a
 * provider.
 */
package com.zenveria.android.ui.dialog;

import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FilterDialogFragment_MembersInjector implements MembersInjector<FilterDialogFragment> {
  private final Provider<ISettingsManager> settingsManagerProvider;

  public FilterDialogFragment_MembersInjector(Provider<ISettingsManager> settingsManagerProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
  }

  public static MembersInjector<FilterDialogFragment> create(Provider<ISettingsManager> settingsManagerProvider) {
      return new FilterDialogFragment_MembersInjector(settingsManagerProvider);
  }

  @Override
  public void injectMembers(FilterDialogFragment instance) {
    // A new value is fetched from the provider on each injection; whether it is shared depends on
    // the provider's binding scope.
    injectSettingsManager(instance, settingsManagerProvider.get());
  }

  public static void injectSettingsManager(FilterDialogFragment instance, ISettingsManager settingsManager) {
    // Direct field assignment, which is why the field cannot be private.
    instance.settingsManager = settingsManager;
  }
}
