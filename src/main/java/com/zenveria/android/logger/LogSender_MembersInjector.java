/*
 * Fills the four injected fields of a LogSender from providers. The providers are stored once, at
 * construction or through create. Each injectMembers call pulls a value from every provider with
 * get and assigns the values in order: app, settings manager, database manager, content source
 * manager. The static inject methods write the fields directly, which works only because
 * LogSender's fields are package-private and both classes share this package. Each of them can
 * also be called alone to set a single field.
 */
package com.zenveria.android.logger;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LogSender_MembersInjector implements MembersInjector<LogSender> {
  private final Provider<IZenveria> appProvider;
  private final Provider<ISettingsManager> settingsManagerProvider;
  private final Provider<IDatabaseManager> databaseManagerProvider;
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  /**
   * Keeps the providers without calling them; no value is fetched until injectMembers runs.
   */
  public LogSender_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider) {
    this.appProvider = appProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
  }

  public static MembersInjector<LogSender> create(
      Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider) {
    return new LogSender_MembersInjector(
        appProvider,
        settingsManagerProvider,
        databaseManagerProvider,
        contentSourceManagerProvider);
  }

  @Override
  public void injectMembers(LogSender instance) {
    // A get call is made on every injection, so whether LogSender instances share the same object
    // depends on how each provider is scoped.
    injectApp(instance, appProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
  }

  public static void injectApp(LogSender instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectSettingsManager(
      LogSender instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectDatabaseManager(
      LogSender instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectContentSourceManager(
      LogSender instance, BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }
}
