/*
 * Gives Dagger one WorkspaceProvider instance, shared within its singleton-scoped component.
 */
package com.zenveria.android.features.workspace

import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class WorkspaceModule {
    @Provides
    @Singleton
    fun provideWorkspace() = WorkspaceProvider()
}
