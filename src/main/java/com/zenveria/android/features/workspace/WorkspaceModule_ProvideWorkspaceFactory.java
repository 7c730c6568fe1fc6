/*
 * Dagger factory that hands out a WorkspaceProvider by calling WorkspaceModule.provideWorkspace()
 * on each get(). The static create() binds a factory to one module instance.
 */
package com.zenveria.android.features.workspace;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WorkspaceModule_ProvideWorkspaceFactory implements Factory<WorkspaceProvider> {
  private final WorkspaceModule module;

  public WorkspaceModule_ProvideWorkspaceFactory(WorkspaceModule module) {
    this.module = module;
  }

  @Override
  public WorkspaceProvider get() {
    return provideWorkspace(module);
  }

  public static WorkspaceModule_ProvideWorkspaceFactory create(WorkspaceModule module) {
    return new WorkspaceModule_ProvideWorkspaceFactory(module);
  }

  /**
   * A null from the module becomes an exception with this message, since the provides method is
   * not marked nullable.
   */
  public static WorkspaceProvider provideWorkspace(WorkspaceModule instance) {
    return Preconditions.checkNotNull(instance.provideWorkspace(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
