/*
 * Sets the single injected field of an ActivationActivity, its content source manager, from a
 * provider. ActivationActivity asks its component for injection in onCreate before super.onCreate,
 * and its refresh task reads this field later.
 */
package com.zenveria.android.preferences;

import com.zenveria.android.BaseContentSourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivationActivity_MembersInjector implements MembersInjector<ActivationActivity> {
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  public ActivationActivity_MembersInjector(Provider<BaseContentSourceManager> contentSourceManagerProvider) {  
    this.contentSourceManagerProvider = contentSourceManagerProvider;
  }

  public static MembersInjector<ActivationActivity> create(Provider<BaseContentSourceManager> contentSourceManagerProvider) {  
      return new ActivationActivity_MembersInjector(contentSourceManagerProvider);
  }

  @Override
  public void injectMembers(ActivationActivity instance) {  
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
  }

  /**
   * Needs no provider, so the field can be set on its own.
   */
  public static void injectContentSourceManager(ActivationActivity instance, BaseContentSourceManager contentSourceManager) {  
    instance.contentSourceManager = contentSourceManager;
  }
}
