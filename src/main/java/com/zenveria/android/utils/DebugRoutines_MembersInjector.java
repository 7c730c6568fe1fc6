/*
 * Fills the mediaManager field of a DebugRoutines from a provider. injectMembers asks the provider
 * on each call and passes the result to injectMediaManager, which assigns the field directly and
 * can also be called with any instance.
 */
package com.zenveria.android.utils;

import com.zenveria.android.downloader.BaseMediaManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DebugRoutines_MembersInjector implements MembersInjector<DebugRoutines> {
  private final Provider<BaseMediaManager> mediaManagerProvider;

  public DebugRoutines_MembersInjector(Provider<BaseMediaManager> mediaManagerProvider) {  
    this.mediaManagerProvider = mediaManagerProvider;
  }

  public static MembersInjector<DebugRoutines> create(Provider<BaseMediaManager> mediaManagerProvider) {  
    return new DebugRoutines_MembersInjector(mediaManagerProvider);
  }

  @Override
  public void injectMembers(DebugRoutines instance) {  
    injectMediaManager(instance, mediaManagerProvider.get());
  }

  public static void injectMediaManager(DebugRoutines instance, BaseMediaManager mediaManager) {  
    instance.mediaManager = mediaManager;
  }
}
