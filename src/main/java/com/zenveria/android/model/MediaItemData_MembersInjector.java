/*
 * Sets the package-visible mediaManager field of a MediaItemData. injectMembers takes a value from
 * the Provider on each call and passes it to the static injectMediaManager, which can also be
 * called directly with a manager already in hand.
 */
package com.zenveria.android.model;

import com.zenveria.android.downloader.BaseMediaManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MediaItemData_MembersInjector implements MembersInjector<MediaItemData> {
  private final Provider<BaseMediaManager> mediaManagerProvider;

  public MediaItemData_MembersInjector(Provider<BaseMediaManager> mediaManagerProvider) {
    this.mediaManagerProvider = mediaManagerProvider;
  }

  public static MembersInjector<MediaItemData> create(
      Provider<BaseMediaManager> mediaManagerProvider) {
    return new MediaItemData_MembersInjector(mediaManagerProvider);
  }

  @Override
  public void injectMembers(MediaItemData instance) {
    injectMediaManager(instance, mediaManagerProvider.get());
  }

  public static void injectMediaManager(
      MediaItemData instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }
}
