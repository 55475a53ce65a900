/*
 * Supplies the Java assets loader to the dependency module, passing each new instance to
 * AssetsHandler.init before returning it.
 */
package io.mpos.java.core.obfuscated

import io.mpos.java.shared.JavaAssetsLoader
import io.mpos.platform.AssetsLoader
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.provider.di.module.AssetsHandlerModule

class AssetsLoaderModule : AssetsHandlerModule() {

    override fun assetsLoader(): AssetsLoader {
        return JavaAssetsLoader()
            .also(AssetsHandler::init)
    }
}
