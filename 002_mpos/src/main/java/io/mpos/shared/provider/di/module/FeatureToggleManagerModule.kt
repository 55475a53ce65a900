/*
 * Builds the per-provider FeatureToggleManager from the merchant identifier and provider mode held
 * in ProviderOptions.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides

import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.provider.ProviderOptions
import io.mpos.shared.provider.di.ProviderScope

import kotlinx.coroutines.runBlocking

@Module
open class FeatureToggleManagerModule {

    @ProviderScope
    @Provides
    open fun provideFeatureToggleManager(
        featureToggleManagerProvider: FeatureToggleManagerProvider,
        providerOptions: ProviderOptions,
    ): FeatureToggleManager = runBlocking {
        featureToggleManagerProvider.provide(
            merchantIdentifier = providerOptions.merchantIdentifier,
            providerMode = providerOptions.providerMode,
        )
    }

}
