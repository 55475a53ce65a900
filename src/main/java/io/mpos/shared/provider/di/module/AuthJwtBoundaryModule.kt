/*
 * Builds the provider-scoped AuthJwtBoundary from one of two inputs, chosen by constructor: a
 * ready SDKAuthProvider, or merchant credentials with a provider mode. With credentials, a default
 * auth provider is created from DeviceInformation and a pinned OkHttpClient. The credentials are
 * then written into its boundary before the boundary is returned.
 */
package io.mpos.shared.provider.di.module

import com.pelvinex.auth.AuthJwtBoundary
import com.pelvinex.auth.SDKAuthProvider

import dagger.Module
import dagger.Provides

import io.mpos.platform.DeviceInformation
import io.mpos.platform.util.createPinnedOkHttpClient
import io.mpos.provider.ProviderMode
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.provider.di.ProviderScope

@Module
open class AuthJwtBoundaryModule {

    /**
     * Stays null when the SDKAuthProvider constructor is used, which makes provideAuthJwtBoundary
     * skip setCredentials.
     */
    private var merchantId: String? = null
    private var merchantSecret: String? = null
    private var providerMode: ProviderMode? = null
    private var injectedSdkAuthProvider: SDKAuthProvider? = null

    constructor(sdkAuthProvider: SDKAuthProvider) {
        this.injectedSdkAuthProvider = sdkAuthProvider
    }

    constructor(merchantId: String, merchantSecret: String, providerMode: ProviderMode) {
        this.merchantId = merchantId
        this.merchantSecret = merchantSecret
        this.providerMode = providerMode
    }

    @ProviderScope
    @Provides
    open fun provideAuthJwtBoundary(deviceInformation: DeviceInformation, assetsHandler: AssetsHandler): AuthJwtBoundary {
        // An injected provider takes precedence; only the credentials path falls back to building
        // a default one.
        val sdkAuthProvider: SDKAuthProvider = injectedSdkAuthProvider ?: createDefaultAuthProvider(deviceInformation)

        val merchantId = merchantId
        if (merchantId != null) {
            val merchantSecret = merchantSecret
            if (merchantSecret != null) {
                val environment = providerMode
                if (environment != null) {
                    // Runs only when all three values are non-null, which happens only with the
                    // credentials constructor; the mode is passed by its name.
                    sdkAuthProvider.authJwtBoundary.setCredentials(merchantId, merchantSecret, environment.name)
                }
            }
        }
        return sdkAuthProvider.authJwtBoundary
    }

    private fun createDefaultAuthProvider(deviceInformation: DeviceInformation): SDKAuthProvider = SDKAuthProvider.createAuth(
        SDKVersion = deviceInformation.sdkInformation.version,
        DeviceID = deviceInformation.deviceIdentifier,
        OsName = deviceInformation.operatingSystem.name,
        OsVersion = deviceInformation.version,
        DeviceName = deviceInformation.deviceName,
        Manufacturer = deviceInformation.manufacturer,
        httpClient =createPinnedOkHttpClient(),
    )
}
