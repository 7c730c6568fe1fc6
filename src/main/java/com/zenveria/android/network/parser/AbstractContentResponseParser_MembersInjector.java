/*
 * Sets the three injected fields of an AbstractContentResponseParser (application, media manager
 * and settings manager) through Dagger's MembersInjector contract. create stores one provider per
 * field. Each injectMembers call asks every provider for a value, in the order app, media manager,
 * settings manager, and assigns each value with the matching static method.
 */
package com.zenveria.android.network.parser;

import com.zenveria.android.IZenveria;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AbstractContentResponseParser_MembersInjector implements MembersInjector<AbstractContentResponseParser> {
  private final Provider<IZenveria> appProvider;
  private final Provider<BaseMediaManager> mediaManagerProvider;
  private final Provider<ISettingsManager> settingsManagerProvider;

  /**
   * Only stores the providers; nothing is fetched until injectMembers runs.
   */
  public AbstractContentResponseParser_MembersInjector(Provider<IZenveria> appProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<ISettingsManager> settingsManagerProvider) {
    this.appProvider = appProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  /**
   * The parser's constructor calls the component's inject before it builds its own lists, so these
   * fields are set first.
   */
  @Override
  public void injectMembers(AbstractContentResponseParser instance) {
    injectApp(instance, appProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
  }

  public static MembersInjector<AbstractContentResponseParser> create(Provider<IZenveria> appProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<ISettingsManager> settingsManagerProvider) {
    return new AbstractContentResponseParser_MembersInjector(appProvider, mediaManagerProvider, settingsManagerProvider);
  }

  /**
   * The static setters assign directly, so a caller that already holds a value can set one field
   * without going through a provider.
   */
  public static void injectApp(AbstractContentResponseParser instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectMediaManager(AbstractContentResponseParser instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }

  public static void injectSettingsManager(AbstractContentResponseParser instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }
}
