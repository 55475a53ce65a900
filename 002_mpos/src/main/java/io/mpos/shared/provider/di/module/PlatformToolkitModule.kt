/*
 * Exposes platform services through a toolkit that a platform subclass has to supply, because the
 * base provider only throws. The SQL driver factory and the storage cipher are both read from that
 * toolkit. No binding here is scoped, so each injection calls the provider again.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.AesGcmStringCipher
import io.mpos.core.common.obfuscated.FallbackStringCipher
import io.mpos.core.common.obfuscated.StringCipher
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
internal open class PlatformToolkitModule {

    @Provides
    open fun platformToolkit(
        mockConfiguration: MockConfiguration,
        mockDelay: MockDelay,
        delayConfig: DelayConfig,
        deviceInformation: DeviceInformation,
        assetsLoader: AssetsLoader,
        eventDispatcher: EventDispatcher,
        profiler: Profiler,
        sdkBuildType: SdkBuildType,
    ): PlatformToolkit = throw NotImplementedError("Provide native platform implementation")

    @Provides
    open fun sqlDriverFactory(toolkit: PlatformToolkit): SqlDriverFactory = toolkit.sqlDriverFactory

    /**
     * Storage strings are encrypted with AES-GCM, which takes its key from the toolkit's key
     * provider. This cipher is passed as the only primary cipher of a fallback wrapper.
     */
    @Provides
    open fun storageEncryptor(toolkit: PlatformToolkit): StringCipher {
        return FallbackStringCipher(
            primaryCipher = AesGcmStringCipher(
                keyProvider = toolkit.storageKeyProvider,
            ),
        )
    }
}
