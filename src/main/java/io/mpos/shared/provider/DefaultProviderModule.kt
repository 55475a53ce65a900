/*
 * Wires the provider scope for Dagger: a single DefaultProvider is built per ProviderScope from
 * its collaborators, and then it feeds most of the other bindings here. Those bindings read
 * processors, storage, receipts, configurations and accessory processors from its fields. Provider
 * is bound to the same instance. The unqualified ProviderOptions is read back from that Provider,
 * while the constructor receives the separate @Initial ProviderOptions. Because DefaultProvider
 * must exist before any field-derived binding can resolve, Dagger builds it first whenever one of
 * those bindings is requested.
 */
package io.mpos.shared.provider

import dagger.Binds
import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.AccessoryOperations
import io.mpos.core.common.obfuscated.AccessoryWorkflowFactory
import io.mpos.core.common.obfuscated.DefaultPaymentAccessoryDisplayer
import io.mpos.core.common.obfuscated.PaymentAccessoryDisplayer
import io.mpos.core.common.obfuscated.PaymentDisplayModule
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon
import io.mpos.core.common.obfuscated.ReceiptProvider
import io.mpos.core.common.obfuscated.ServiceWrapper
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.logger.live.gatherLiveLoggingMetadata
import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.mock.MockState
import io.mpos.network.jwt.JwtTokenRepository
import io.mpos.platform.AbstractImageHelper
import io.mpos.platform.DeviceInformation
import io.mpos.platform.PlatformToolkit
import io.mpos.provider.Provider
import io.mpos.provider.ProviderOptions
import io.mpos.shared.cache.WhitelistCache
import io.mpos.shared.config.DelayConfig
import io.mpos.shared.helper.Profiler
import io.mpos.shared.metrics.MetricsSenderBoundary
import io.mpos.shared.processors.OfflineTransactionProcessor
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.processors.sydatra.VoidQueue
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.provider.configuration.OfflineConfiguration
import io.mpos.shared.provider.configuration.OnlineConfiguration
import io.mpos.shared.provider.di.AccessoryProcessor
import io.mpos.shared.provider.di.Initial
import io.mpos.shared.provider.di.Offline
import io.mpos.shared.provider.di.OfflineAccessoryProcessor
import io.mpos.shared.provider.di.Online
import io.mpos.shared.provider.di.ProviderScope
import io.mpos.shared.provider.di.component.TransactionComponent
import io.mpos.shared.storage.LegacyOfflineStorageManager
import java.util.Locale
import java.util.concurrent.Executor
import okhttp3.OkHttpClient

@Module
interface DefaultProviderModule {

    companion object {
        @Provides
        @ProviderScope
        fun provideProvider(
            mockConfiguration: MockConfiguration,
            mockDelay: MockDelay,
            mockState: MockState,
            delayConfig: DelayConfig,
            platformToolkit: PlatformToolkit,
            @Initial providerOptions: ProviderOptions,
            profiler: Profiler,
            backgroundWorkExecutor: Executor,
            httpServiceWrapper: ServiceWrapper,
            featureToggleManager: FeatureToggleManager,
            transactionComponentBuilder: TransactionComponent.Builder,
            workflowFactory: AccessoryWorkflowFactory,
            metricsSenderBoundary: MetricsSenderBoundary,
            voidQueue: VoidQueue,
            databaseManager:  MposDatabaseProvider,
            tokenRepository: JwtTokenRepository,
            httpClient: javax.inject.Provider<OkHttpClient>
        ): DefaultProvider {
           // Live-logging metadata is gathered once, on the new instance, before Dagger hands it
           // out. The method is @ProviderScope, so this runs once per provider scope.
           return DefaultProvider(
               mockConfiguration,
               mockDelay,
               mockState,
               delayConfig,
               platformToolkit,
               providerOptions,
                profiler,
                backgroundWorkExecutor,
                httpServiceWrapper,
                featureToggleManager,
                transactionComponentBuilder,
                workflowFactory,
                metricsSenderBoundary,
                voidQueue,
                databaseManager,
                tokenRepository,
                httpClient
           ).also { it.gatherLiveLoggingMetadata() }
        }

        /**
         * Unscoped, so the helper is read from the toolkit at each injection and follows whatever
         * the toolkit returns at that moment.
         */
        @Provides
        fun provideImageHelper(platformKit: PlatformToolkit): AbstractImageHelper {
            return platformKit.imageHelper
        }

        @Provides
        fun provideProviderOptions(provider: Provider): ProviderOptions {
            return provider.providerOptions
        }

        /**
         * Nullable result, so injection sites must declare DeviceInformation? as well. Being
         * scoped, the first value read is kept for the scope's lifetime.
         */
        @Provides
        @ProviderScope
        fun provideDeviceInformation(platformKit: PlatformToolkit): DeviceInformation? {
            return platformKit.deviceInformation
        }

        /**
         * Unscoped, so AbstractProvider.sLocale is read at each injection. Values already injected
         * keep the locale current at their injection.
         */
        @Provides
        fun provideLocale(): Locale {
            return AbstractProvider.sLocale
        }

        /**
         * This and the providers below expose fields of the scoped DefaultProvider. They are
         * unscoped, so each injection reads the field as it stands at that moment.
         */
        @Provides
        fun provideWhitelistCache(defaultProvider: DefaultProvider): WhitelistCache {
            return defaultProvider.whitelistCache
        }

        /**
         * The online and offline processors are exposed as distinct types, so both can be injected
         * side by side without qualifiers.
         */
        @Provides
        fun provideTransactionProcessor(defaultProvider: DefaultProvider): OnlineTransactionProcessor {
            return defaultProvider.mTransactionProcessor
        }

        @Provides
        fun provideOfflineTransactionProcessor(defaultProvider: DefaultProvider): OfflineTransactionProcessor {
            return defaultProvider.mOfflineTransactionProcessor
        }

        @Provides
        fun provideStorageManager(defaultProvider: DefaultProvider): LegacyOfflineStorageManager {
            return defaultProvider.mStorageManager
        }

        @Provides
        fun provideReceiptFactory(defaultProvider: DefaultProvider): ReceiptProvider {
            return defaultProvider.mReceiptFactory
        }

        @Provides
        fun provideOnlineConfiguration(defaultProvider: DefaultProvider): OnlineConfiguration {
            return defaultProvider.mOnlineConfiguration
        }

        @Provides
        fun provideOfflineConfiguration(defaultProvider: DefaultProvider): OfflineConfiguration {
            return defaultProvider.mOfflineConfiguration
        }

        /**
         * Two AccessoryOperations bindings exist, distinguished only by qualifier. An unqualified
         * injection of AccessoryOperations has no binding here.
         */
        @Provides
        @AccessoryProcessor
        fun provideAccessoryProcessor(defaultProvider: DefaultProvider): AccessoryOperations {
            return defaultProvider.mAccessoryProcessor
        }

        @Provides
        @OfflineAccessoryProcessor
        fun provideOfflineAccessoryProcessor(defaultProvider: DefaultProvider): AccessoryOperations {
            return defaultProvider.mOfflineAccessoryProcessor
        }
    }

    @Binds
    @Online
    fun bindOnlineConfiguration(configuration: OnlineConfiguration): Configuration

    @Binds
    @Offline
    fun bindOfflineConfiguration(configuration: OfflineConfiguration): Configuration

    /**
     * Scoped binding, so the same displayer instance is shared across the provider scope.
     */
    @Binds
    @ProviderScope
    fun providePaymentTextDisplayer(displayer: DefaultPaymentAccessoryDisplayer): PaymentAccessoryDisplayer

    @Binds
    @ProviderScope
    fun providePaymentTextDisplayerHelper(
        helper: PaymentTextDisplayerHelperCommon
    ): PaymentDisplayModule


    /**
     * Provider and DefaultProvider resolve to the same scoped instance.
     */
    @Binds
    @ProviderScope
    fun bindProvider(provider: DefaultProvider): Provider

}
