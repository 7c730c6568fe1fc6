/*
 * Sets the settingsManager field of a FilteredElementsViewModel from one provider, calling get()
 * on each injectMembers call.
 */
package com.zenveria.android.viewmodel;

import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FilteredElementsViewModel_MembersInjector implements MembersInjector<FilteredElementsViewModel> {
  private final Provider<ISettingsManager> settingsManagerProvider;

  public FilteredElementsViewModel_MembersInjector(
      Provider<ISettingsManager> settingsManagerProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
  }

  public static MembersInjector<FilteredElementsViewModel> create(
      Provider<ISettingsManager> settingsManagerProvider) {
    return new FilteredElementsViewModel_MembersInjector(settingsManagerProvider);
  }

  @Override
  public void injectMembers(FilteredElementsViewModel instance) {
    injectSettingsManager(instance, settingsManagerProvider.get());
  }

  /**
   * Writes the field directly and stores null as given. The view model's own constructor requests
   * injection through Zenveria.getComponent().inject.
   */
  public static void injectSettingsManager(FilteredElementsViewModel instance,
      ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }
}
