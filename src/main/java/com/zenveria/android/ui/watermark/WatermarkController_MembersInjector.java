/*
 * Supplies WatermarkController's contentSourceManager field. Each injectMembers call takes a value
 * from the provider and writes it straight into the package-private field. The static helper does
 * the same with a value supplied by the caller.
 */
package com.zenveria.android.ui.watermark;

import com.zenveria.android.BaseContentSourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WatermarkController_MembersInjector implements MembersInjector<WatermarkController> {
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  public WatermarkController_MembersInjector(
      Provider<BaseContentSourceManager> contentSourceManagerProvider) {
    this.contentSourceManagerProvider = contentSourceManagerProvider;
  }

  public static MembersInjector<WatermarkController> create(
      Provider<BaseContentSourceManager> contentSourceManagerProvider) {
    return new WatermarkController_MembersInjector(contentSourceManagerProvider);
  }

  @Override
  public void injectMembers(WatermarkController instance) {
    // The provider is queried on every injection, so each controller gets whatever the provider
    // returns at that moment.
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
  }

  public static void injectContentSourceManager(WatermarkController instance,
      BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }
}
