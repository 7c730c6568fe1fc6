/*
 * Sets the app and drawable manager fields of a FileImageStore from two providers. injectMembers
 * takes one value from each provider, app first, and hands it to a static setter that assigns the
 * field directly; those setters can also be called on their own to fill a store by hand.
 */
package com.zenveria.android.store;

import com.zenveria.android.IZenveria;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FileImageStore_MembersInjector implements MembersInjector<FileImageStore> {
  private final Provider<IZenveria> appProvider;

  private final Provider<DrawableManager> drawableManagerProvider;

  public FileImageStore_MembersInjector(Provider<IZenveria> appProvider,
      Provider<DrawableManager> drawableManagerProvider) {
    this.appProvider = appProvider;
    this.drawableManagerProvider = drawableManagerProvider;
  }

  public static MembersInjector<FileImageStore> create(Provider<IZenveria> appProvider,
      Provider<DrawableManager> drawableManagerProvider) {
    return new FileImageStore_MembersInjector(appProvider, drawableManagerProvider);
  }

  @Override
  public void injectMembers(FileImageStore instance) {
    // Each call asks the providers for values again, so whether stores share one instance depends
    // on the providers.
    injectApp(instance, appProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  public static void injectApp(FileImageStore instance, IZenveria app) {
    // Assigns the field directly, so it can't be private to FileImageStore.
    instance.app = app;
  }

  public static void injectDrawableManager(FileImageStore instance, DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }
}
