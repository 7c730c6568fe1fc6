/*
 * Fills MCodeRegisterController's three injected fields, the database manager, the content source
 * manager and the settings manager, from providers. injectMembers takes one value from each
 * provider in turn and hands it to a static setter that writes the field directly, so those fields
 * must stay visible to this package. The constructor and the static create method only keep the
 * providers for later calls.
 */
package com.zenveria.android.controller;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MCodeRegisterController_MembersInjector implements MembersInjector<MCodeRegisterController> {
  /**
   * Providers are held rather than values, so each injectMembers call fetches again and the
   * binding's scope decides whether instances are shared.
   */
  private final Provider<IDatabaseManager> databaseManagerProvider;
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;
  private final Provider<ISettingsManager> settingsManagerProvider;

  public MCodeRegisterController_MembersInjector(Provider<IDatabaseManager> databaseManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<ISettingsManager> settingsManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  public static MembersInjector<MCodeRegisterController> create(Provider<IDatabaseManager> databaseManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<ISettingsManager> settingsManagerProvider) {
    return new MCodeRegisterController_MembersInjector(databaseManagerProvider, contentSourceManagerProvider, settingsManagerProvider);}

  @Override
  public void injectMembers(MCodeRegisterController instance) {
    // The setters are independent of one another, so this order only fixes the order in which the
    // providers are called.
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());}

  /**
   * Injects the {@code databaseManager} field.
   */
  public static void injectDatabaseManager(MCodeRegisterController instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;};

  /**
   * Injects the {@code contentSourceManager} field.
   */
  public static void injectContentSourceManager(MCodeRegisterController instance, BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;};

  /**
   * Injects the {@code settingsManager} field.
   */
  public static void injectSettingsManager(MCodeRegisterController instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;};}
