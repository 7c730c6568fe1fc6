/*
 * Adapts ZenveriaModule.provideSecretManager to a Factory. get() delegates to the static helper,
 * which calls the module method and throws a NullPointerException with the given message when the
 * result is null. The factory stores only the module, so each get() reaches the module again.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.manager.SecretManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ZenveriaModule_ProvideSecretManagerFactory implements Factory<SecretManager> {
  private final ZenveriaModule module;

  public ZenveriaModule_ProvideSecretManagerFactory(ZenveriaModule module) {
    this.module = module;
  }

  @Override
  public SecretManager get() {
    return provideSecretManager(module);
  }

  public static ZenveriaModule_ProvideSecretManagerFactory create(ZenveriaModule module) {
    return new ZenveriaModule_ProvideSecretManagerFactory(module);
  }

  public static SecretManager provideSecretManager(ZenveriaModule instance) {
    return Preconditions.checkNotNull(instance.provideSecretManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
