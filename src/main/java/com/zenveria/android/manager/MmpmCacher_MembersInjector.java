/*
 * Sets the three injectable fields of an MmpmCacher (app, settings manager, image manager) from
 * providers kept by the constructor or by create. injectMembers asks each provider once per call
 * and passes the value to a static setter that only assigns the field. MmpmCacher reads app and
 * imageManager when it precaches a page, so both must be set before that.
 */
package com.zenveria.android.manager;

import com.zenveria.android.IZenveria;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MmpmCacher_MembersInjector implements MembersInjector<MmpmCacher> {
  private final Provider<IZenveria> appProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<DrawableManager> imageManagerProvider;

  public MmpmCacher_MembersInjector(Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<DrawableManager> imageManagerProvider) {
    this.appProvider = appProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.imageManagerProvider = imageManagerProvider;
  }

  public static MembersInjector<MmpmCacher> create(Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<DrawableManager> imageManagerProvider) {
    return new MmpmCacher_MembersInjector(appProvider, settingsManagerProvider, imageManagerProvider);
  }

  @Override
  public void injectMembers(MmpmCacher instance) {
    // If a provider throws, the fields set before it stay set and the later ones are left
    // unchanged.
    injectApp(instance, appProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectImageManager(instance, imageManagerProvider.get());
  }

  // Writes the field directly, so MmpmCacher's fields must stay visible in this package.
  public static void injectApp(MmpmCacher instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectSettingsManager(MmpmCacher instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectImageManager(MmpmCacher instance, DrawableManager imageManager) {
    instance.imageManager = imageManager;
  }
}
