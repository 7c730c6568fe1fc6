/*
 * Fills the app and drawable manager fields of an MmpmThumbnailBitmapFetcher. injectMembers
 * fetches one value from each stored provider and passes it to the matching static setter.
 */
package com.zenveria.android.media.viewer;

import com.zenveria.android.IZenveria;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MmpmThumbnailBitmapFetcher_MembersInjector
    implements MembersInjector<MmpmThumbnailBitmapFetcher> {
  private final Provider<IZenveria> appProvider;

  private final Provider<DrawableManager> drawableManagerProvider;

  public MmpmThumbnailBitmapFetcher_MembersInjector(
      Provider<IZenveria> appProvider, Provider<DrawableManager> drawableManagerProvider) {
    this.appProvider = appProvider;
    this.drawableManagerProvider = drawableManagerProvider;
  }

  public static MembersInjector<MmpmThumbnailBitmapFetcher> create(
      Provider<IZenveria> appProvider, Provider<DrawableManager> drawableManagerProvider) {
    return new MmpmThumbnailBitmapFetcher_MembersInjector(appProvider, drawableManagerProvider);
  }

  @Override
  public void injectMembers(MmpmThumbnailBitmapFetcher instance) {
    injectApp(instance, appProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  /**
   * Writes the field directly, so the target fields must stay non-private and in this package.
   */
  public static void injectApp(MmpmThumbnailBitmapFetcher instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectDrawableManager(
      MmpmThumbnailBitmapFetcher instance, DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }
}
