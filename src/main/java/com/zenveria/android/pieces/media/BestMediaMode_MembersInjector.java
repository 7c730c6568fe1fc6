/*
 * Sets the injected app field of a BestMediaMode, either through injectMembers with a value taken
 * from the stored provider or directly through the static injectApp.
 */
package com.zenveria.android.pieces.media;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BestMediaMode_MembersInjector implements MembersInjector<BestMediaMode> {
  private final Provider<IZenveria> appProvider;

  public BestMediaMode_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<BestMediaMode> create(Provider<IZenveria> appProvider) {
    return new BestMediaMode_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(BestMediaMode instance) {
    injectApp(instance, appProvider.get());
  }

  public static void injectApp(BestMediaMode instance, IZenveria app) {
    instance.app = app;
  }
}
