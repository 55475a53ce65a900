/*
 * Root Dagger graph of the SDK, a Singleton component whose modules provide platform, networking,
 * caching, metrics, feature toggle and void-queue objects. Callers supply module instances and the
 * build type through the Builder, then call build() and keep the component so that
 * Singleton-scoped objects stay shared. Child graphs hang off it through the
 * DefaultProviderComponent and PaymentFeatureComponent builders, which inherit every binding here,
 * and provider-scoped objects then live in each DefaultProviderComponent built from it.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Component
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.externallogger.ExternalLogsUploader
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.mock.MockConfiguration
import io.mpos.platform.AssetsLoader
import io.mpos.platform.PlatformToolkit
import io.mpos.shared.helper.Profiler
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.metrics.MetricsSenderBoundary
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory
import io.mpos.shared.processors.AccountProcessorFactory
import io.mpos.shared.processors.sydatra.VoidQueue
import io.mpos.shared.provider.MposDatabaseProvider
import io.mpos.shared.provider.di.module.AssetsHandlerModule
import io.mpos.shared.provider.di.module.CachesModule
import io.mpos.shared.provider.di.module.DeviceInformationModule
import io.mpos.shared.provider.di.module.EventDispatcherModule
import io.mpos.shared.provider.di.module.ExternalLogsUploaderModule
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule
import io.mpos.shared.provider.di.module.MetricsModule
import io.mpos.shared.provider.di.module.MockConfigurationModule
import io.mpos.shared.provider.di.module.PeriodicalUpdatePluginModule
import io.mpos.shared.provider.di.module.PlatformToolkitModule
import io.mpos.shared.provider.di.module.ProfilerModule
import io.mpos.shared.provider.di.module.VoidQueueModule
import okhttp3.OkHttpClient
import javax.inject.Singleton

/**
 * Singleton-scoped bindings are created once per SdkComponent instance, not once per process, so a
 * second component gets its own copies.
 */
@Singleton
@Component(
    modules = [
        MockConfigurationModule::class,
        MetricsModule::class,
        ProfilerModule::class,
        PlatformToolkitModule::class,
        DeviceInformationModule::class,
        AssetsHandlerModule::class,
        HttpServiceWrapperModule::class,
        EventDispatcherModule::class,
        ExternalLogsUploaderModule::class,
        PeriodicalUpdatePluginModule::class,
        CachesModule::class,
        FeatureToggleManagerProviderModule::class,
        VoidQueueModule::class
    ]
)
interface SdkComponent {

    fun assetsLoader(): AssetsLoader
    fun platformToolkit(): PlatformToolkit
    fun mockConfiguration(): MockConfiguration
    fun externalLogsUploader(): ExternalLogsUploader
    fun accountProcessor(): AccountProcessorFactory
    fun forceVoidTransactionService(): ForceVoidTransactionServiceFactory
    fun profiler(): Profiler
    fun metricsSender(): MetricsSenderBoundary
    fun voidQueue(): VoidQueue
    fun databaseProvider(): MposDatabaseProvider
    /**
     * Merchant secrets keyed by merchant identifier; the saveMerchant extensions write into this
     * cache.
     */
    fun merchantMemCache(): MemoryCache<String, CacheableMerchantSecret>
    fun featureToggleManagerProvider(): FeatureToggleManagerProvider
    fun featureToggleOverrideMemCache(): MemoryCache<FeatureToggle, Boolean>

    /**
     * Each call returns a new builder, so each built DefaultProviderComponent gets its own
     * ProviderScope objects while sharing this component's singletons.
     */
    fun defaultProviderComponentBuilder(): DefaultProviderComponent.Builder
    fun paymentFeatureComponentBuilder(): PaymentFeatureComponent.Builder

    fun provideOkHttpClient(): OkHttpClient

    @Component.Builder
    interface Builder {
        /**
         * If one of these setters is skipped, Dagger creates that module itself when it can, and
         * build() throws IllegalStateException when the module needs an instance that Dagger
         * cannot make.
         */
        fun mockConfigurationModule(mockConfigurationModule: MockConfigurationModule): Builder
        fun platformToolkitModule(module: PlatformToolkitModule): Builder
        fun deviceInformationModule(module: DeviceInformationModule): Builder
        fun assetsHandlerModule(module: AssetsHandlerModule): Builder
        fun eventDispatcherModule(module: EventDispatcherModule): Builder
        fun profilerModule(module: ProfilerModule): Builder
        fun metricsModule(module: MetricsModule): Builder
        fun featureToggleManagerProviderModule(module: FeatureToggleManagerProviderModule): Builder

        /**
         * Required binding of SdkBuildType for any object that injects it; build() throws
         * IllegalStateException if it is never set.
         */
        fun sdkBuildType(@BindsInstance sdkBuildType: SdkBuildType): Builder
        fun build(): SdkComponent
    }
}
