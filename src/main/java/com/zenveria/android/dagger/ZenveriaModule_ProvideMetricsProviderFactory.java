/*
 * Adapts ZenveriaModule.provideMetricsProvider to a Factory. get() goes through the static helper,
 * which calls the module method and throws a NullPointerException with the given message if it
 * returns null. Nothing is cached here, so every get() calls the module again.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.MetricsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ZenveriaModule_ProvideMetricsProviderFactory implements Factory<MetricsProvider> {
  private final ZenveriaModule module;

  public ZenveriaModule_ProvideMetricsProviderFactory(ZenveriaModule module) {
    this.module = module;
  }

  @Override
  public MetricsProvider get() {
    return provideMetricsProvider(module);
  }

  public static ZenveriaModule_ProvideMetricsProviderFactory create(ZenveriaModule module) {
    return new ZenveriaModule_ProvideMetricsProviderFactory(module);
  }

  public static MetricsProvider provideMetricsProvider(ZenveriaModule instance) {
    return Preconditions.checkNotNull(instance.provideMetricsProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
