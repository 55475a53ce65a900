/*
 * Wires the provider's dependency graph: the bindings map concrete classes to the interfaces the
 * rest of the code asks for, and the companion builds the one DefaultProvider per provider scope.
 * The other companion providers hand out objects that this DefaultProvider already holds
 * (transaction processors, storage manager, receipt generator, configurations, accessory
 * processors) instead of creating them. So anything injected through them is the same instance the
 * provider uses internally. Live logging metadata is gathered right after the provider is built,
 * before it is returned to the graph.
 */
package io.mpos.shared.provider

import com.pelvinex.auth.AuthJwtBoundary
import dagger.Binds
import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.AbstractMockProvider
import io.mpos.core.common.obfuscated.BackendServiceContext
import io.mpos.core.common.obfuscated.ReceiptGenerator
import io.mpos.core.common.obfuscated.AccessoryWorkflowProvider
import io.mpos.core.common.obfuscated.CompletionNotifier
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelper
import io.mpos.core.common.obfuscated.PaymentTextDisplayer
import io.mpos.core.common.obfuscated.PaymentTextDisplayerImpl
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.logger.live.gatherLiveLoggingMetadata
import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.mock.MockState
import io.mpos.network.api.BackendOperationService
import io.mpos.platform.AbstractImageHelper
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

    /**
     * Requests for Provider resolve to the scoped DefaultProvider built by provideProvider below,
     * so both types give one shared instance within a provider scope.
     */
    @Binds
    @ProviderScope
    fun bindProvider(provider: DefaultProvider): Provider

    /**
     * ProviderOptions is served by AuthProviderProviderOptions, whose merchant identifier comes
     * from the auth boundary.
     */
    @Binds
    @ProviderScope
    fun bindProviderOptions(authProviderProviderOptions: AuthProviderProviderOptions): ProviderOptions

    /**
     * The Online and Offline qualifiers keep the two Configuration bindings apart; each is backed
     * by the configuration object DefaultProvider holds, exposed further down.
     */
    @Binds
    @Online
    fun bindOnlineConfiguration(configuration: OnlineConfiguration): Configuration

    @Binds
    @Offline
    fun bindOfflineConfiguration(configuration: OfflineConfiguration): Configuration

    @Binds
    @ProviderScope
    fun providePaymentTextDisplayer(textDisplayer: PaymentTextDisplayerImpl): PaymentTextDisplayer

    /**
     * The text displayer helper also serves as the CompletionNotifier, one instance per provider
     * scope.
     */
    @Binds
    @ProviderScope
    fun providePaymentTextDisplayerHelper(helper: PaymentTextDisplayerHelper): CompletionNotifier

    companion object {
        /**
         * Constructs the single DefaultProvider for the scope; backendOperationService is nullable
         * and passed through unchanged.
         */
        @Provides
        @ProviderScope
        fun provideProvider(mockConfiguration: MockConfiguration,
                            mockDelay: MockDelay, mockState: MockState, delayConfig: DelayConfig, platformToolkit: PlatformToolkit,
                            providerOptions: ProviderOptions, profiler: Profiler, backgroundWorkExecutor: Executor, httpServiceWrapper: BackendServiceContext,
                            featureToggleManager: FeatureToggleManager, transactionComponentBuilder: TransactionComponent.Builder,
                            workflowFactory: AccessoryWorkflowProvider, metricsSenderBoundary: MetricsSenderBoundary,
                            voidQueue: VoidQueue, databaseManager: MposDatabaseProvider, httpClient: OkHttpClient, authJwtBoudary: AuthJwtBoundary,
                            backendOperationService: BackendOperationService?): DefaultProvider {
            val provider = DefaultProvider(mockConfiguration, mockDelay, mockState, delayConfig, platformToolkit,
                    providerOptions, profiler, backgroundWorkExecutor, httpServiceWrapper, featureToggleManager,
                    transactionComponentBuilder, workflowFactory, metricsSenderBoundary, voidQueue, databaseManager, httpClient, authJwtBoudary, backendOperationService)
            // Runs on the fully constructed provider, so every later injection of it sees the
            // provider after this step.
            gatherLiveLoggingMetadata(provider)
            return provider
        }

        @Provides
        fun provideImageHelper(platformKit: PlatformToolkit): AbstractImageHelper {
            // Unscoped: each request reads the image helper from the platform toolkit again rather
            // than caching it here.
            return platformKit.imageHelper
        }

        fun provideProviderOptions(provider: Provider): ProviderOptions {
            return provider.providerOptions
        }

        @Provides
        fun provideLocale(): Locale {
            // Unscoped, so the locale is read from AbstractProvider.sLocale at each injection and
            // reflects its value at that moment.
            return AbstractProvider.sLocale
        }

        @Provides
        fun provideWhitelistCache(defaultProvider: DefaultProvider): WhitelistCache {
            // Returns an object DefaultProvider already holds, so the cache shared through
            // injection is the provider's own.
            return defaultProvider.whitelistCache
        }

        @Provides
        fun provideTransactionProcessor(defaultProvider: DefaultProvider): OnlineTransactionProcessor {
            // Hands out the provider's own online processor rather than a new one, so injected
            // users and the provider act on the same state.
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
        fun provideReceiptFactory(defaultProvider: DefaultProvider): ReceiptGenerator {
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
         * The two AbstractMockProvider bindings share a type and are told apart only by the
         * AccessoryProcessor and OfflineAccessoryProcessor qualifiers.
         */
        @Provides
        @AccessoryProcessor
        fun provideAccessoryProcessor(defaultProvider: DefaultProvider): AbstractMockProvider {
            return defaultProvider.mAccessoryProcessor
        }

        @Provides
        @OfflineAccessoryProcessor
        fun provideOfflineAccessoryProcessor(defaultProvider: DefaultProvider): AbstractMockProvider {
            return defaultProvider.mOfflineAccessoryProcessor
        }
    }
}
