/*
 * Builds the JVM platform toolkit by passing the injected mock, delay, device, dispatcher and
 * build-type objects into a JavaPlatformToolkit. The assets loader, localization toolbox and image
 * helper are constructed here instead of being taken from the injector, and the image helper
 * shares the injected profiler.
 */
package io.mpos.java.core.obfuscated

import io.mpos.java.internal.JavaLocalizationToolbox
import io.mpos.java.shared.JavaAssetsLoader
import io.mpos.java.shared.JavaPlatformToolkit
import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.platform.AssetsLoader
import io.mpos.platform.DeviceInformation
import io.mpos.platform.EventDispatcher
import io.mpos.platform.PlatformToolkit
import io.mpos.shared.config.DelayConfig
import io.mpos.shared.helper.IntegratorInformationHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.provider.di.module.PlatformToolkitModule

/**
 * Overrides only the toolkit factory method of PlatformToolkitModule.
 */
class JavaPlatformToolkitModule : PlatformToolkitModule() {

    /**
     * Each call constructs a new toolkit with new assets, localization and image helpers, so
     * helper instances are never shared between two returned toolkits.
     */
    override fun platformToolkit(
        mockConfiguration: MockConfiguration,
        mockDelay: MockDelay,
        delayConfig: DelayConfig,
        deviceInformation: DeviceInformation,
        assetsLoader: AssetsLoader,
        eventDispatcher: EventDispatcher,
        profiler: Profiler,
        sdkBuildType: SdkBuildType,
    ): PlatformToolkit {

        // The localization and image helpers are built here; the image helper gets the injected
        // profiler. The database flags keep their false defaults, so data persists in the SDK
        // files directory.
        return JavaPlatformToolkit(
            mockConfiguration = mockConfiguration,
            mockDelay = mockDelay,
            delayConfig = delayConfig,
            deviceInformation = deviceInformation,
            eventDispatcher = eventDispatcher,
            sdkBuildType = sdkBuildType,
            assetsLoader = JavaAssetsLoader(),
            localizationToolbox = JavaLocalizationToolbox(IntegratorInformationHelper()),
            abstractImageHelper = JavaImageHelper(profiler),
        )
    }
}
