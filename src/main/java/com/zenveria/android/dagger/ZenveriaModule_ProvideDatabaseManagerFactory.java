/*
 * Wraps ZenveriaModule.provideDatabaseManager behind Dagger's Factory interface, so the module's
 * IDatabaseManager binding can be requested on demand through get.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.database.request.IDatabaseManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ZenveriaModule_ProvideDatabaseManagerFactory implements Factory<IDatabaseManager> {
  private final ZenveriaModule module;
  public ZenveriaModule_ProvideDatabaseManagerFactory(ZenveriaModule module) { this.module = module; }
  @Override
  public IDatabaseManager get() {
    return provideDatabaseManager(module);
  }
  public static ZenveriaModule_ProvideDatabaseManagerFactory create(ZenveriaModule module) {
    return new ZenveriaModule_ProvideDatabaseManagerFactory(module);
  }
  public static IDatabaseManager provideDatabaseManager(ZenveriaModule instance) {
    // The static form lets callers get the value from any module instance without building a
    // factory, and a null result throws a NullPointerException.
    return Preconditions.checkNotNull(instance.provideDatabaseManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
