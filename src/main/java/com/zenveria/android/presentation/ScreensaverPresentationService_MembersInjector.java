/*
 * Dagger MembersInjector for ScreensaverPresentationService. It keeps one provider for each of the
 * two injected managers. On injectMembers it takes one instance from each provider and assigns it
 * straight to the service's package-visible fields, settings manager first. The static inject
 * methods let a caller set either field directly with a ready instance, without a provider.
 */
package com.zenveria.android.presentation;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScreensaverPresentationService_MembersInjector implements MembersInjector<ScreensaverPresentationService> {
  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  public ScreensaverPresentationService_MembersInjector(Provider<ISettingsManager> settingsManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider) {  
    this.settingsManagerProvider = settingsManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
  }

  /**
   * Only wraps the constructor; it exists so callers can obtain the injector through the
   * MembersInjector type.
   */
  public static MembersInjector<ScreensaverPresentationService> create(Provider<ISettingsManager> settingsManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider) {  
      return new ScreensaverPresentationService_MembersInjector(settingsManagerProvider, contentSourceManagerProvider);
  }

  @Override
  public void injectMembers(ScreensaverPresentationService instance) { 
    // get() is called on every injectMembers call, so whether two services share a manager depends
    // on each provider's scoping.
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
  }

  public static void injectSettingsManager(ScreensaverPresentationService instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectContentSourceManager(ScreensaverPresentationService instance, BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }
}
