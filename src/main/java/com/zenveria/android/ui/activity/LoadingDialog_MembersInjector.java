/*
 * Dagger members injector that fills the drawableManager field of a LoadingDialog from a provider,
 * asking that provider for a value on each injectMembers call.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoadingDialog_MembersInjector implements MembersInjector<LoadingDialog> {
  private final Provider<DrawableManager> drawableManagerProvider;

  public LoadingDialog_MembersInjector(Provider<DrawableManager> drawableManagerProvider) {  
    this.drawableManagerProvider = drawableManagerProvider;
  }

  public static MembersInjector<LoadingDialog> create(Provider<DrawableManager> drawableManagerProvider) {  
      return new LoadingDialog_MembersInjector(drawableManagerProvider);
  }

  @Override
  public void injectMembers(LoadingDialog instance) {  
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  /**
   * Writes the package-visible field directly, which works only because this class is in the same
   * package as LoadingDialog.
   */
  public static void injectDrawableManager(LoadingDialog instance, DrawableManager drawableManager) {  
    instance.drawableManager = drawableManager;
  }
}
