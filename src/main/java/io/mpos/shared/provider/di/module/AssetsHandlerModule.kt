/*
 * Supplies the singleton AssetsHandler, with the AssetsLoader left for a platform subclass to
 * override.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.platform.AssetsLoader
import io.mpos.shared.helper.AssetsHandler
import javax.inject.Singleton

@Module
open class AssetsHandlerModule {

    @Provides
    @Singleton
    open fun assetsLoader(): AssetsLoader {
        throw NotImplementedError("Provide native platform implementation")
    }

    @Provides
    @Singleton
    fun assetsHandler(
        assetsLoader: AssetsLoader
    ): AssetsHandler {
        // init has to run before getInstance, so the instance returned is set up with the injected
        // loader.
        AssetsHandler.init(assetsLoader)

        return AssetsHandler.getInstance()
    }
}
