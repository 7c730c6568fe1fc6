/*
 * Supplies Upgrader's contentSourceManager through Dagger's MembersInjector. injectMembers takes
 * one instance from the provider, and a static setter assigns it to the package-visible field that
 * doUpgrade relies on for its default content source.
 */
package com.zenveria.android.database.request;

import com.zenveria.android.BaseContentSourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Upgrader_MembersInjector implements MembersInjector<Upgrader> {
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  public Upgrader_MembersInjector(Provider<BaseContentSourceManager> contentSourceManagerProvider) {
    this.contentSourceManagerProvider = contentSourceManagerProvider;
  }

  public static MembersInjector<Upgrader> create(
      Provider<BaseContentSourceManager> contentSourceManagerProvider) {
    return new Upgrader_MembersInjector(contentSourceManagerProvider);
  }

  @Override
  public void injectMembers(Upgrader instance) {
    // The provider is asked on every injection, so each Upgrader gets whatever instance it returns
    // at that moment.
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
  }

  public static void injectContentSourceManager(
      Upgrader instance, BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }
}
