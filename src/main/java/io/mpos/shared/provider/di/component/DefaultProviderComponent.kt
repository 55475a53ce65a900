/*
 * Dagger subcomponent under SdkComponent that builds a provider-scoped graph from the given
 * ProviderOptions, then hands out the default provider, the transaction provider and builders for
 * its child subcomponents, which see all of these bindings.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Subcomponent
import io.mpos.provider.ProviderOptions
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.DefaultProviderModule
import io.mpos.shared.provider.di.Initial
import io.mpos.shared.provider.di.ProviderScope
import io.mpos.shared.provider.di.module.ExecutorsModule
import io.mpos.shared.provider.di.module.FeatureToggleManagerModule
import io.mpos.shared.transactionprovider.DefaultTransactionProvider

/**
 * Bindings under ProviderScope are shared within one built instance, and each build() yields a
 * fresh set.
 */
@ProviderScope
@Subcomponent(
    modules = [
        DefaultProviderModule::class,
        ExecutorsModule::class,
        FeatureToggleManagerModule::class,
    ]
)
interface DefaultProviderComponent {

    fun createDefaultProvider(): DefaultProvider
    fun createDefaultTransactionProvider(): DefaultTransactionProvider
    fun periodicalUpdateRunnerComponent(): PeriodicalUpdateRunnerComponent.Builder

    fun transactionComponentBuilder(): TransactionComponent.Builder

    @Subcomponent.Builder
    interface Builder {
        /**
         * Required: build() throws IllegalStateException if this was never called.
         */
        @BindsInstance
        fun providerOptions(@Initial providerOptions: ProviderOptions): Builder

        fun build(): DefaultProviderComponent
    }
}
