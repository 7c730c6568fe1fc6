/*
 * Dagger members injector for VideoView2 with a single field: injectMembers asks the app provider
 * once and assigns the result to the view's app field.
 */
package com.zenveria.android.video.mediaplayer;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoView2_MembersInjector implements MembersInjector<VideoView2> {
  private final Provider<IZenveria> appProvider;

  public VideoView2_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<VideoView2> create(Provider<IZenveria> appProvider) {
    return new VideoView2_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(VideoView2 instance) {
    injectApp(instance, appProvider.get());
  }

  /**
   * Casts an Object to VideoView2; any other type throws ClassCastException.
   */
  public static void injectApp(Object instance, IZenveria app) {
    ((VideoView2) instance).app = app;
  }
}
