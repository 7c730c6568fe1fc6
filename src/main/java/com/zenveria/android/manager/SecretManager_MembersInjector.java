/*
 * Fills the contentSourceManager and app fields of a SecretManager from two Dagger providers.
 * injectMembers sets both on an instance built by create, and the static inject methods set one
 * field each. Because they assign the fields directly, those fields cannot be private.
 */
package com.zenveria.android.manager;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SecretManager_MembersInjector implements MembersInjector<SecretManager> {
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<IZenveria> appProvider;

  public SecretManager_MembersInjector(Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IZenveria> appProvider) {
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.appProvider = appProvider;
  }

  public static MembersInjector<SecretManager> create(Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IZenveria> appProvider) {
    return new SecretManager_MembersInjector(contentSourceManagerProvider, appProvider);
  }

  @Override
  public void injectMembers(SecretManager instance) {
    // Both providers are asked again on each call, content source manager first, so their binding
    // scopes decide whether SecretManagers share these objects.
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
    injectApp(instance, appProvider.get());
  }

  public static void injectContentSourceManager(SecretManager instance, BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectApp(SecretManager instance, IZenveria app) {
    instance.app = app;
  }
}
