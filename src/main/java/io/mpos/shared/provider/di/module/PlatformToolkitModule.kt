/*
 * Supplies the PlatformToolkit, and the SqlDriverFactory taken from it, to the Dagger graph. The
 * base toolkit provider only throws, so a subclass must override it before either binding can be
 * built. The driver factory is then read from whatever toolkit that override returns.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.platform.AssetsLoader
import io.mpos.platform.DeviceInformation
import io.mpos.platform.EventDispatcher
import io.mpos.platform.PlatformToolkit
import io.mpos.platform.SqlDriverFactory
import io.mpos.shared.config.DelayConfig
import io.mpos.shared.helper.Profiler
import io.mpos.shared.helper.SdkBuildType

@Module
open class PlatformToolkitModule {

    /**
     * This method is designed to be overridden by platform-specific implementations.
     *
     * Each platform must provide its own implementation via dependency injection (DI).
     */
    @Provides
    open fun platformToolkit(
        mockConfiguration: MockConfiguration,
        mockDelay: MockDelay,
        delayConfig: DelayConfig,
        deviceInformation: DeviceInformation,
        assetsLoader: AssetsLoader,
        eventDispatcher: EventDispatcher,
        profiler: Profiler,
        sdkBuildType: SdkBuildType
    ): PlatformToolkit {
        throw NotImplementedError("Provide native platform implementation")
    }

    @Provides
    fun sqlDriverFactory(toolkit: PlatformToolkit): SqlDriverFactory {
        // This binding has no scope, so Dagger calls it and reads the toolkit's factory on each
        // injection.
        return toolkit.sqlDriverFactory
    }
}
