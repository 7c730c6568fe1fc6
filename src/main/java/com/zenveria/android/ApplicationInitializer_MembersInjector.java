/*
 * Sets the three injected fields of ApplicationInitializer from Dagger providers. Each
 * injectMembers call asks every provider for a value, so whether the instance is new or shared
 * depends on how the binding is scoped. The static inject methods can each set a single field on
 * their own.
 */
package com.zenveria.android;

import com.zenveria.android.manager.ChannelsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApplicationInitializer_MembersInjector implements MembersInjector<ApplicationInitializer> {
  // Each provider is read only inside injectMembers, never in the constructor, so creating the
  // injector does not resolve any dependency.
  private final Provider<IZenveria> appProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  public ApplicationInitializer_MembersInjector(Provider<IZenveria> appProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<ChannelsManager> channelsManagerProvider) {
    this.appProvider = appProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.channelsManagerProvider = channelsManagerProvider;
  }

  public static MembersInjector<ApplicationInitializer> create(Provider<IZenveria> appProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<ChannelsManager> channelsManagerProvider) {
    return new ApplicationInitializer_MembersInjector(appProvider, contentSourceManagerProvider, channelsManagerProvider);
  }

  @Override
  public void injectMembers(ApplicationInitializer instance) {
    // Fields are filled in the order app, content source manager, channels manager. If a provider
    // throws, the fields after it stay unset.
    injectApp(instance, appProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
    injectChannelsManager(instance, channelsManagerProvider.get());
  }

  public static void injectApp(ApplicationInitializer instance, IZenveria app) {
    // Writes the package-private field directly, which needs this class to be in the same package
    // as ApplicationInitializer.
    instance.app = app;
  }

  public static void injectContentSourceManager(ApplicationInitializer instance, BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectChannelsManager(ApplicationInitializer instance, ChannelsManager channelsManager) {
    instance.channelsManager = channelsManager;
  }
}
