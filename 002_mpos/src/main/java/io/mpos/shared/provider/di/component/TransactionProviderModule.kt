/*
 * Dagger module that builds the provider-scoped object graph. It creates three in-memory caches on
 * featureScope and builds ap and aj from them on gatewayScope. It then combines those two into ag
 * and finally creates the TransactionProvider as an ac. Because every binding here is
 * @ProviderScope, one component instance hands the same cache objects to ap, aj and ac. Dagger
 * derives the call order from the parameters: the caches come first, then the gateways, then the
 * feature, then the provider.
 */
package io.mpos.shared.provider.di.component

import dagger.Module
import dagger.Provides
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.cache.memoryCache
import io.mpos.core.common.obfuscated.ab
import io.mpos.core.common.obfuscated.ac
import io.mpos.core.common.obfuscated.ae
import io.mpos.core.common.obfuscated.ag
import io.mpos.core.common.obfuscated.ai
import io.mpos.core.common.obfuscated.aj
import io.mpos.core.common.obfuscated.ao
import io.mpos.core.common.obfuscated.ap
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
internal class TransactionProviderModule {

	/**
	 * Scoped, so ap and aj receive this same accessory cache instance rather than separate copies.
	 */
	@Provides
	@ProviderScope
	fun provideAccessoryMemCache(): MemoryCache<String, AbstractPaymentAccessory> =
		memoryCache("AccessoryMemCache", featureScope)

	@Provides
	@ProviderScope
	internal fun provideTransactionMemCache(): MemoryCache<String, ae> =
		memoryCache("TransactionMemCache", featureScope)

	@Provides
	@ProviderScope
	internal fun providePaymentDetailsMemCache(): MemoryCache<String, ab> =
		memoryCache("PaymentDetailsMemCache", featureScope)

	/**
	 * Gets the same scoped caches that are also injected into aj, so both gateways share them.
	 */
	@Provides
	@ProviderScope
	internal fun provideTerminalGateway(
		platformToolkit: PlatformToolkit,
		accessoryMemCache: MemoryCache<String, AbstractPaymentAccessory>,
		transactionMemCache: MemoryCache<String, ae>,
		paymentDetailsMemCache: MemoryCache<String, ab>
	): ao =
		ap(platformToolkit, accessoryMemCache, transactionMemCache, paymentDetailsMemCache, gatewayScope)

	@Provides
	@ProviderScope
	internal fun provideServerGateway(
		backendApi: SdkBackendApi,
		accessoryMemCache: MemoryCache<String, AbstractPaymentAccessory>,
		merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
		transactionMemCache: MemoryCache<String, ae>,
		paymentDetailsMemCache: MemoryCache<String, ab>
	): ai =
		aj(backendApi, accessoryMemCache, merchantMemCache, transactionMemCache, paymentDetailsMemCache, gatewayScope)

	@Provides
	@ProviderScope
	internal fun provideFeature(serverGateway: ai, terminalGateway: ao): ag {
		// Adding this handler makes uncaught exceptions from coroutines launched in ag's scope get
		// logged under "PaymentFeature". The gateways run on gatewayScope, which does not get this
		// handler.
		val scope = featureScope + CoroutineExceptionHandler { _, exception ->
			logError("PaymentFeature", "Error happened", exception)
		}
		return ag(
			scope = scope,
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
		feature: ag,
		transactionMemCache: MemoryCache<String, ae>,
		mainScopeProvider: MainScopeProvider
	): TransactionProvider {
		// runBlocking blocks the calling thread until the merchant secret is stored under
		// merchantId, so the cache entry exists before the provider is constructed.
		runBlocking { merchantMemCache.putSafe(merchantId, CacheableMerchantSecret(merchantSecret)) }
		// The provider receives MainScopeProvider's mainScope, not featureScope, along with the
		// shared transaction cache.
		return ac(providerMode, merchantId, feature, transactionMemCache, mainScopeProvider.mainScope)
	}
}
