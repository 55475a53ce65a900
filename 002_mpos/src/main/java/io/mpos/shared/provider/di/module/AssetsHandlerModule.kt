/*
 * Supplies the SDK-wide AssetsLoader and AssetsHandler singletons; the loader must come from a
 * platform subclass.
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
    fun assetsHandler(assetsLoader: AssetsLoader): AssetsHandler {
        // AssetsHandler is a static singleton, so it must be initialised with the loader before
        // getInstance() is called.
        AssetsHandler.init(assetsLoader)
        return AssetsHandler.getInstance()
    }
}
