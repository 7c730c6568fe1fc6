/*
 * Dagger module, pulling in ZenveriaModule, that provides a ZenveriaApiHelper built from the
 * injected IZenveria and INetworkManager.
 */
package com.zenveria.android.network.rest

import com.zenveria.android.IZenveria
import com.zenveria.android.dagger.ZenveriaModule
import com.zenveria.android.network.INetworkManager
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module(includes = [ZenveriaModule::class])
class ZenveriaAPIModule {

    @Provides
    @Singleton
    fun provideAPIHelper(
        zenveria: IZenveria,
        networkManager: INetworkManager
    ) : ZenveriaApiHelper {
        return ZenveriaApiHelper(zenveria, networkManager)
    }
}
