/*
 * Adapts CollectionsModule's shared-out method into a Factory. get forwards to a static helper
 * that calls the module and rejects a null result with a NullPointerException carrying the shown
 * message. create and the constructor only store the module for later calls.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.network.collections.provider.SharedOutCollectionsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CollectionsModule_ProvideSharedOutCollectionsProviderFactory implements Factory<SharedOutCollectionsProvider> {
  private final CollectionsModule module;

  public CollectionsModule_ProvideSharedOutCollectionsProviderFactory(CollectionsModule module) {
    this.module = module;
  }

  @Override
  public SharedOutCollectionsProvider get() {
    return provideSharedOutCollectionsProvider(module);
  }

  public static CollectionsModule_ProvideSharedOutCollectionsProviderFactory create(CollectionsModule module) {
    return new CollectionsModule_ProvideSharedOutCollectionsProviderFactory(module);
  }

  public static SharedOutCollectionsProvider provideSharedOutCollectionsProvider(CollectionsModule module) {
    // Every get repeats the module call; caching depends on the singleton scope applied around
    // this factory.
    return Preconditions.checkNotNull(
        module.provideSharedOutCollectionsProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
