/*
 * Fills the mediaManager field of a MediaItem from a Provider. injectMembers asks the provider for
 * a value on each call, while the static injectMediaManager assigns a given manager directly, with
 * no provider involved.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.downloader.BaseMediaManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MediaItem_MembersInjector implements MembersInjector<MediaItem> {
  private final Provider<BaseMediaManager> mediaManagerProvider;

  public MediaItem_MembersInjector(Provider<BaseMediaManager> mediaManagerProvider) {  
    this.mediaManagerProvider = mediaManagerProvider;
  }

  public static MembersInjector<MediaItem> create(Provider<BaseMediaManager> mediaManagerProvider) {    
    return new MediaItem_MembersInjector(mediaManagerProvider);
  }

  @Override
  public void injectMembers(MediaItem instance) {
    // A fresh get per instance, so whether items share one manager depends on the provider's
    // binding.
    injectMediaManager(instance, mediaManagerProvider.get());
  }

  public static void injectMediaManager(MediaItem instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }
}
