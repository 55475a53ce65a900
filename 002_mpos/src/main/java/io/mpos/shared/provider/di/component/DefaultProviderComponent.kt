/*
 * Declares the provider-scoped Dagger subgraph that SdkComponent opens through
 * defaultProviderComponentBuilder(). It combines the SDK-wide singletons with eight modules
 * covering executors, feature toggles, void queueing, metrics, HTTP wrapping and JWT auth. A
 * caller sets the bound instances and module instances on Builder and calls build(). It then takes
 * the provider, the transaction provider, the HTTP client and the void service from the built
 * component, or opens the nested periodical-update and transaction subgraphs. Bindings marked
 * @ProviderScope are created once per built instance and shared by everything taken from it.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Subcomponent

import io.mpos.network.api.BackendOperationService
import io.mpos.provider.ProviderMode
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.DefaultProviderModule
import io.mpos.shared.provider.di.ProviderScope
import io.mpos.shared.provider.di.module.AuthJwtBoundaryModule
import io.mpos.shared.provider.di.module.ExecutorsModule
import io.mpos.shared.provider.di.module.FeatureToggleManagerModule
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule
import io.mpos.shared.provider.di.module.MetricsModule
import io.mpos.shared.provider.di.module.VoidQueueModule
import io.mpos.shared.transactionprovider.DefaultTransactionProvider

import okhttp3.OkHttpClient

@Subcomponent(modules = [
    DefaultProviderModule::class,
    ExecutorsModule::class,
    FeatureToggleManagerModule::class,
    VoidQueueModule::class,
    MetricsModule::class,
    FeatureToggleManagerProviderModule::class,
    HttpServiceWrapperModule::class,
    AuthJwtBoundaryModule::class
])
@ProviderScope
interface DefaultProviderComponent {
    fun createDefaultProvider(): DefaultProvider
    fun provideOkHttpClient(): OkHttpClient
    fun forceVoidTransactionService(): ForceVoidTransactionServiceFactory
    fun createDefaultTransactionProvider(): DefaultTransactionProvider
    fun periodicalUpdateRunnerComponent(): PeriodicalUpdateRunnerComponent.Builder
    fun transactionComponentBuilder(): TransactionComponent.Builder

    @Subcomponent.Builder
    interface Builder {
        /**
         * Declared nullable, so the graph may receive null for this service.
         */
        fun backendOperationService(@BindsInstance backendOperationService: BackendOperationService?): Builder
        fun useExperimentalFeature(@BindsInstance useExperimentalFeature: Boolean?): Builder

        fun providerMode(@BindsInstance providerMode: ProviderMode): Builder

        fun metricsModule(module: MetricsModule): Builder
        fun featureToggleManagerProviderModule(module: FeatureToggleManagerProviderModule): Builder

        /**
         * AuthJwtBoundaryModule has only constructors that take arguments, so Dagger cannot create
         * it itself, and build() fails unless the module was passed here.
         */
        fun authBoundaryModule(module: AuthJwtBoundaryModule): Builder

        fun build(): DefaultProviderComponent
    }
}
