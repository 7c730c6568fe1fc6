/*
 * Adapts CollectionsModule's user-collections method into a Factory. get forwards to a static
 * helper that calls the module and turns a null result into a NullPointerException with the shown
 * message. create and the constructor only keep the module.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.network.collections.provider.UserCollectionsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CollectionsModule_ProvideUserCollectionsProviderFactory implements Factory<UserCollectionsProvider> {
  private final CollectionsModule module;

  public CollectionsModule_ProvideUserCollectionsProviderFactory(CollectionsModule module) {
    this.module = module;
  }

  @Override
  public UserCollectionsProvider get() {
    return provideUserCollectionsProvider(module);
  }

  public static CollectionsModule_ProvideUserCollectionsProviderFactory create(CollectionsModule module) {
    return new CollectionsModule_ProvideUserCollectionsProviderFactory(module);
  }

  public static UserCollectionsProvider provideUserCollectionsProvider(CollectionsModule module) {
    // A null from the module fails here, since the provides method is not marked nullable.
    return Preconditions.checkNotNull(
        module.provideUserCollectionsProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
