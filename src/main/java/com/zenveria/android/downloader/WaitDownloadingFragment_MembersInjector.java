/*
 * Fills a WaitDownloadingFragment's app and mediaManager fields from two providers. injectMembers
 * sets app through ZenveriaFragment_MembersInjector first, then mediaManager through this class's
 * static setter, which can also be used on its own.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.IZenveria;
import com.zenveria.android.ui.fragment.ZenveriaFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WaitDownloadingFragment_MembersInjector implements MembersInjector<WaitDownloadingFragment> {
  private final Provider<IZenveria> appProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  public WaitDownloadingFragment_MembersInjector(Provider<IZenveria> appProvider,
      Provider<BaseMediaManager> mediaManagerProvider) {
    this.appProvider = appProvider;
    this.mediaManagerProvider = mediaManagerProvider;
  }

  // Same as the constructor, returned as the MembersInjector interface; providers are not called
  // until injectMembers.
  public static MembersInjector<WaitDownloadingFragment> create(Provider<IZenveria> appProvider,
      Provider<BaseMediaManager> mediaManagerProvider) {
    return new WaitDownloadingFragment_MembersInjector(appProvider, mediaManagerProvider);
  }

  @Override
  public void injectMembers(WaitDownloadingFragment instance) {
    ZenveriaFragment_MembersInjector.injectApp(instance, appProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
  }

  // Writes the package-visible field directly, replacing any value already there.
  public static void injectMediaManager(WaitDownloadingFragment instance,
      BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }
}
