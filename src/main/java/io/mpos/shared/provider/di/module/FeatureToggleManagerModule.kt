/*
 * Builds the provider-scoped FeatureToggleManager from the merchant identifier and provider mode
 * in the @Initial provider options.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.provider.ProviderOptions
import io.mpos.shared.provider.di.Initial
import io.mpos.shared.provider.di.ProviderScope
import kotlinx.coroutines.runBlocking

@Module
open class FeatureToggleManagerModule {

    @Provides
    @ProviderScope
    open fun provideFeatureToggleManager(
        featureToggleManagerProvider: FeatureToggleManagerProvider,
        @Initial
        providerOptions: ProviderOptions,
    ): FeatureToggleManager {
        // Dagger provider methods must return a value synchronously, so runBlocking makes the
        // injecting thread wait until provide returns the manager for this merchant and mode.
        return runBlocking {
            featureToggleManagerProvider.provide(
                providerOptions.merchantIdentifier,
                providerOptions.providerMode
            )
        }
    }
}
