/*
 * Fills the injectable fields of a GetChannelContentParser from four providers. App, media manager
 * and settings manager are set through the static helpers of
 * AbstractContentResponseParser_MembersInjector, and the database manager is assigned directly.
 * Each injectMembers call asks every provider for a fresh value.
 */
package com.zenveria.android.network.parser;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class GetChannelContentParser_MembersInjector implements MembersInjector<GetChannelContentParser> {
  /**
   * The providers are kept rather than their values, so get() runs on every injection and what it
   * returns is decided by each provider's binding.
   */
  private final Provider<IZenveria> appProvider;
  private final Provider<BaseMediaManager> mediaManagerProvider;
  private final Provider<ISettingsManager> settingsManagerProvider;
  private final Provider<IDatabaseManager> databaseManagerProvider;

  public GetChannelContentParser_MembersInjector(Provider<IZenveria> appProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<IDatabaseManager> databaseManagerProvider) {  
    this.appProvider = appProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<GetChannelContentParser> create(Provider<IZenveria> appProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<IDatabaseManager> databaseManagerProvider) {  
      return new GetChannelContentParser_MembersInjector(appProvider, mediaManagerProvider, settingsManagerProvider, databaseManagerProvider);
  }

  @Override
  public void injectMembers(final GetChannelContentParser instance) {  
    // The inherited fields are filled first and the subclass's databaseManager last. All four are
    // set before injectMembers returns.
    AbstractContentResponseParser_MembersInjector.injectApp(instance, appProvider.get());
    AbstractContentResponseParser_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
    AbstractContentResponseParser_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }


  /**
   * A direct field write works because databaseManager has package access and this class shares
   * the package. Being static, it can also be called without an injector instance.
   */
  public static void injectDatabaseManager(GetChannelContentParser instance, IDatabaseManager databaseManager) {    
    instance.databaseManager = databaseManager;
  }
}
