/*
 * Wires the payment stack for one provider scope. Three per-scope memory caches (accessories,
 * transaction summaries, payment verification details) are built first and handed to both the
 * terminal-side AccessoryCoordinator and the backend-side ServerGateway, so both gateways read and
 * write the same cache instances. PaymentFeature combines the two gateways, and
 * CoreTransactionProvider is built on top of the feature. The merchant secret cache is not
 * declared here: it comes from the @Singleton binding in CachesModule rather than from this
 * provider scope.
 */
package io.mpos.shared.provider.di.component

import dagger.Module
import dagger.Provides
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.cache.memoryCache
import io.mpos.core.common.obfuscated.AccessoryCoordinator
import io.mpos.core.common.obfuscated.PaymentFeature
import io.mpos.core.common.obfuscated.PaymentGateway
import io.mpos.core.common.obfuscated.PaymentVerificationDetails
import io.mpos.core.common.obfuscated.ServerGateway
import io.mpos.core.common.obfuscated.TransactionGateway
import io.mpos.core.common.obfuscated.TransactionSummary
import io.mpos.core.common.obfuscated.CoreTransactionProvider
import io.mpos.featureScope
import io.mpos.gatewayScope
import io.mpos.logger.logError
import io.mpos.platform.MainScopeProvider
import io.mpos.platform.PlatformToolkit
import io.mpos.provider.ProviderMode
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.provider.di.MerchantId
import io.mpos.shared.provider.di.MerchantSecret
import io.mpos.shared.provider.di.ProviderScope
import io.mpos.transactionprovider.TransactionProvider
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.plus
import kotlinx.coroutines.runBlocking

@Module
class TransactionProviderModule {

    @Provides
    @ProviderScope
    fun provideAccessoryMemCache(): MemoryCache<String, AbstractPaymentAccessory> {
        return memoryCache("AccessoryMemCache", featureScope)
    }

    @Provides
    @ProviderScope
    internal fun provideTransactionMemCache(): MemoryCache<String, TransactionSummary> {
        return memoryCache("TransactionMemCache", featureScope)
    }

    @Provides
    @ProviderScope
    internal fun providePaymentDetailsMemCache(): MemoryCache<String, PaymentVerificationDetails> {
        return memoryCache("PaymentDetailsMemCache", featureScope)
    }

    @Provides
    @ProviderScope
    internal fun provideTerminalGateway(
        platformToolkit: PlatformToolkit,
        accessoryMemCache: MemoryCache<String, AbstractPaymentAccessory>,
        transactionMemCache: MemoryCache<String, TransactionSummary>,
        paymentDetailsMemCache: MemoryCache<String, PaymentVerificationDetails>
    ): PaymentGateway {
        // This gateway is given gatewayScope rather than featureScope, the same scope that
        // ServerGateway receives.
        return AccessoryCoordinator(
            platformToolkit,
            accessoryMemCache,
            transactionMemCache,
            paymentDetailsMemCache,
            gatewayScope
        )
    }

    @Provides
    @ProviderScope
    internal fun provideServerGateway(
        backendApi: SdkBackendApi,
        accessoryMemCache: MemoryCache<String, AbstractPaymentAccessory>,
        merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
        transactionMemCache: MemoryCache<String, TransactionSummary>,
        paymentDetailsMemCache: MemoryCache<String, PaymentVerificationDetails>
    ): TransactionGateway {
        // Unlike the terminal gateway, this one also receives the merchant secret cache, which
        // provideTransactionProvider fills before returning a provider.
        return ServerGateway(
            backendApi,
            accessoryMemCache,
            merchantMemCache,
            transactionMemCache,
            paymentDetailsMemCache,
            gatewayScope
        )
    }

    @Provides
    @ProviderScope
    internal fun provideFeature(
        serverGateway: TransactionGateway,
        terminalGateway: PaymentGateway
    ): PaymentFeature {
        // Adding the CoroutineExceptionHandler to featureScope means uncaught exceptions from
        // coroutines started with launch in this scope are logged under the PaymentFeature tag
        // instead of going to the default handler. The caches keep the plain featureScope.
        return PaymentFeature(
            scope = featureScope + CoroutineExceptionHandler { _, ex -> logError("PaymentFeature", "Error happened", ex) },
            serverGateway = serverGateway,
            terminalGateway = terminalGateway
        )
    }

    @Provides
    @ProviderScope
    internal fun provideTransactionProvider(
        @MerchantId merchantId: String,
        @MerchantSecret merchantSecret: String,
        providerMode: ProviderMode,
        merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
        feature: PaymentFeature,
        transactionMemCache: MemoryCache<String, TransactionSummary>,
        mainScopeProvider: MainScopeProvider
    ): TransactionProvider {
        // runBlocking holds the injecting thread until putSafe finishes, so the secret for
        // merchantId is already in the shared merchant cache when CoreTransactionProvider is
        // created. A second provider with the same merchantId writes the same key again.
        runBlocking {
            merchantMemCache.putSafe(merchantId, CacheableMerchantSecret(merchantSecret))
        }
        // The provider is given merchantId but not the secret itself; the secret is stored only in
        // merchantMemCache. The main scope from MainScopeProvider is passed in as the provider's
        // scope.
        return CoreTransactionProvider(
            providerMode,
            merchantId,
            feature,
            transactionMemCache,
            mainScopeProvider.mainScope
        )
    }
}
