/*
 * Fills the five injected fields of SearchResultFragmentPagerAdapter through Dagger's
 * MembersInjector contract. The constructor and create keep one Provider per dependency. Each
 * injectMembers call takes a get() from every provider and assigns the fields in a fixed order:
 * app, settings manager, database manager, metrics provider, channels manager. The static inject
 * methods each write a single field directly, which works because the target fields are
 * package-private and this class shares their package.
 */
package com.zenveria.android.ui.adapter.search;

import com.zenveria.android.IZenveria;
import com.zenveria.android.MetricsProvider;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchResultFragmentPagerAdapter_MembersInjector implements
        MembersInjector<SearchResultFragmentPagerAdapter> {
  private final Provider<IZenveria> appProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<MetricsProvider> metricsProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  public SearchResultFragmentPagerAdapter_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<ChannelsManager> channelsManagerProvider) {
    this.appProvider = appProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.metricsProvider = metricsProvider;
    this.channelsManagerProvider = channelsManagerProvider;
  }

  /**
   * Whether each get() returns a new or a shared object depends on the provider's binding, not on
   * this class.
   */
  @Override
  public void injectMembers(SearchResultFragmentPagerAdapter instance) {
    injectApp(instance, appProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectMetricsProvider(instance, metricsProvider.get());
    injectChannelsManager(instance, channelsManagerProvider.get());
  }

  /**
   * Factory equivalent to the constructor; its argument order matches the constructor's.
   */
  public static MembersInjector<SearchResultFragmentPagerAdapter> create(
      Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<ChannelsManager> channelsManagerProvider) {
    return new SearchResultFragmentPagerAdapter_MembersInjector(
        appProvider,
        settingsManagerProvider,
        databaseManagerProvider,
        metricsProvider,
        channelsManagerProvider);
  }

  /**
   * The static setters assign without null checks, so a null dependency is stored as null.
   */
  public static void injectApp(SearchResultFragmentPagerAdapter instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectSettingsManager(SearchResultFragmentPagerAdapter instance,
      ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectDatabaseManager(SearchResultFragmentPagerAdapter instance,
      IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectMetricsProvider(SearchResultFragmentPagerAdapter instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectChannelsManager(SearchResultFragmentPagerAdapter instance,
      ChannelsManager channelsManager) {
    instance.channelsManager = channelsManager;
  }
}
