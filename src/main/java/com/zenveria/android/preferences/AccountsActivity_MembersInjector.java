/*
 * Sets the injected fields of an AccountsActivity from eleven providers. injectMembers first
 * passes eight values to the static methods of ZenveriaActivity_MembersInjector, then sets three
 * fields through the static methods of this class. The content source manager and the settings
 * manager each come from two providers. The first of each pair goes to
 * ZenveriaActivity_MembersInjector, and the second, whose name ends in 2, goes to this class's own
 * inject methods, which run afterwards.
 */
package com.zenveria.android.preferences;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector;
import com.zenveria.android.utils.MediaUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountsActivity_MembersInjector implements MembersInjector<AccountsActivity> {
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<IZenveria> appProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<MediaUtils> mediaUtilsProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  private final Provider<DrawableManager> drawableManagerProvider;

  /**
   * Has the same type as contentSourceManagerProvider, but injectMembers passes its value only to
   * this class's injectContentSourceManager.
   */
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider2;

  private final Provider<ISettingsManager> settingsManagerProvider2;

  /**
   * Arguments follow the order of the fields. Two pairs share a type (BaseContentSourceManager and
   * ISettingsManager), so swapping the members of a pair still compiles but routes each value to
   * the other inject method.
   */
  public AccountsActivity_MembersInjector(Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<IZenveria> appProvider, Provider<INetworkManager> networkManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<MediaUtils> mediaUtilsProvider, Provider<ChannelsManager> channelsManagerProvider, Provider<DrawableManager> drawableManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider2, Provider<ISettingsManager> settingsManagerProvider2) {  
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.appProvider = appProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.mediaUtilsProvider = mediaUtilsProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.drawableManagerProvider = drawableManagerProvider;
    this.contentSourceManagerProvider2 = contentSourceManagerProvider2;
    this.settingsManagerProvider2 = settingsManagerProvider2;
  }

  /**
   * Takes the same eleven arguments in the same order as the constructor and only forwards them.
   */
  public static MembersInjector<AccountsActivity> create(Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<IZenveria> appProvider, Provider<INetworkManager> networkManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<MediaUtils> mediaUtilsProvider, Provider<ChannelsManager> channelsManagerProvider, Provider<DrawableManager> drawableManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider2, Provider<ISettingsManager> settingsManagerProvider2) {  
      return new AccountsActivity_MembersInjector(contentSourceManagerProvider, appProvider, networkManagerProvider, databaseManagerProvider, settingsManagerProvider, mediaManagerProvider, mediaUtilsProvider, channelsManagerProvider, drawableManagerProvider, contentSourceManagerProvider2, settingsManagerProvider2);
  }

  @Override
  public void injectMembers(AccountsActivity instance) {  
    // The eight values handled by ZenveriaActivity_MembersInjector are set first. If a provider
    // throws, the fields after it stay unset while those before keep their values.
    ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, contentSourceManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectApp(instance, appProvider.get());
    ZenveriaActivity_MembersInjector.injectNetworkManager(instance, networkManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaUtils(instance, mediaUtilsProvider.get());
    ZenveriaActivity_MembersInjector.injectChannelsManager(instance, channelsManagerProvider.get());
    // From here only this class's static methods run, fed by the drawable provider and the second
    // content source and settings providers.
    injectDrawableManager(instance, drawableManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider2.get());
    injectSettingsManager(instance, settingsManagerProvider2.get());
  }

  public static void injectDrawableManager(AccountsActivity instance, DrawableManager drawableManager) {  
    instance.drawableManager = drawableManager;
  }

  /**
   * Assigns instance.contentSourceManager as AccountsActivity sees it. In injectMembers this runs
   * after ZenveriaActivity_MembersInjector.injectContentSourceManager.
   */
  public static void injectContentSourceManager(AccountsActivity instance, BaseContentSourceManager contentSourceManager) {  
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectSettingsManager(AccountsActivity instance, ISettingsManager settingsManager) {  
    instance.settingsManager = settingsManager;
  }
}
