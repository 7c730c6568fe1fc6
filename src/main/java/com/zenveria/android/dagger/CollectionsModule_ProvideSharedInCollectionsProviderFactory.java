/*
 * Adapts CollectionsModule's shared-in method into a Factory. get forwards to a static helper that
 * calls the module and rejects a null result with a NullPointerException carrying the shown
 * message. create and the constructor only store the module for later calls.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.network.collections.provider.SharedInCollectionsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CollectionsModule_ProvideSharedInCollectionsProviderFactory implements Factory<SharedInCollectionsProvider> {
  private final CollectionsModule module;

  public CollectionsModule_ProvideSharedInCollectionsProviderFactory(CollectionsModule module) {
    this.module = module;
  }

  @Override
  public SharedInCollectionsProvider get() {
    return provideSharedInCollectionsProvider(module);
  }

  public static CollectionsModule_ProvideSharedInCollectionsProviderFactory create(CollectionsModule module) {
    return new CollectionsModule_ProvideSharedInCollectionsProviderFactory(module);
  }

  public static SharedInCollectionsProvider provideSharedInCollectionsProvider(CollectionsModule module) {
    // A null from the module fails here instead of entering the graph, because the method is not
    // marked nullable.
    return Preconditions.checkNotNull(
        module.provideSharedInCollectionsProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
