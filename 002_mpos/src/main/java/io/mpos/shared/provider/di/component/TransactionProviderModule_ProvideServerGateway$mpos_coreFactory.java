/*
 * Creates the ServerGateway by calling TransactionProviderModule.provideServerGateway$mpos_core
 * with a backend API and four String-keyed memory caches: payment accessories, merchant secrets,
 * transactions and payment details. The five dependencies are held as providers and fetched only
 * inside get(). They are then passed with the module to the static helper, which makes the module
 * call and rejects a null result. The accessory, transaction and payment-details cache types are
 * the same ones the terminal gateway factory takes. When both factories are given the same
 * providers, the two gateways can work on the same caches.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.PaymentDetails;
import io.mpos.core.common.obfuscated.ServerGateway;
import io.mpos.core.common.obfuscated.Transaction;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import javax.inject.Provider;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TransactionProviderModule_ProvideServerGateway$mpos_coreFactory implements Factory<ServerGateway> {
  private final TransactionProviderModule module;

  // Source of the backend API, the only dependency here that is not a memory cache.
  private final Provider<SdkBackendApi> backendApiProvider;

  private final Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider;

  // Merchant-secret cache; of the two gateway factories, only this one takes it.
  private final Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider;

  private final Provider<MemoryCache<String, Transaction>> transactionMemCacheProvider;

  private final Provider<MemoryCache<String, PaymentDetails>> paymentDetailsMemCacheProvider;

  public TransactionProviderModule_ProvideServerGateway$mpos_coreFactory(
      TransactionProviderModule module, Provider<SdkBackendApi> backendApiProvider,
      Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<MemoryCache<String, Transaction>> transactionMemCacheProvider,
      Provider<MemoryCache<String, PaymentDetails>> paymentDetailsMemCacheProvider) {
    this.module = module;
    this.backendApiProvider = backendApiProvider;
    this.accessoryMemCacheProvider = accessoryMemCacheProvider;
    this.merchantMemCacheProvider = merchantMemCacheProvider;
    this.transactionMemCacheProvider = transactionMemCacheProvider;
    this.paymentDetailsMemCacheProvider = paymentDetailsMemCacheProvider;
  }

  @Override
  public ServerGateway get() {
    // Providers are resolved left to right: backend API, accessory cache, merchant cache,
    // transaction cache, payment-details cache. If one throws, the later ones are not asked and
    // the module is not called. Each get() makes a fresh module call, so this class itself keeps
    // no gateway between calls.
    return provideServerGateway$mpos_core(module, backendApiProvider.get(), accessoryMemCacheProvider.get(), merchantMemCacheProvider.get(), transactionMemCacheProvider.get(), paymentDetailsMemCacheProvider.get());
  }

  public static TransactionProviderModule_ProvideServerGateway$mpos_coreFactory create(
      TransactionProviderModule module, Provider<SdkBackendApi> backendApiProvider,
      Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<MemoryCache<String, Transaction>> transactionMemCacheProvider,
      Provider<MemoryCache<String, PaymentDetails>> paymentDetailsMemCacheProvider) {
    // Static counterpart of the constructor, taking the same six arguments in the same order.
    return new TransactionProviderModule_ProvideServerGateway$mpos_coreFactory(module, backendApiProvider, accessoryMemCacheProvider, merchantMemCacheProvider, transactionMemCacheProvider, paymentDetailsMemCacheProvider);
  }

  public static ServerGateway provideServerGateway$mpos_core(
      TransactionProviderModule instance, SdkBackendApi backendApi,
      MemoryCache<String, AbstractPaymentAccessory> accessoryMemCache,
      MemoryCache<String, CacheableMerchantSecret> merchantMemCache,
      MemoryCache<String, Transaction> transactionMemCache,
      MemoryCache<String, PaymentDetails> paymentDetailsMemCache) {
    // Arguments go in the order of the module method's parameters. If the module returns a null
    // gateway, checkNotNullFromProvides throws a NullPointerException instead of returning it.
    return Preconditions.checkNotNullFromProvides(instance.provideServerGateway$mpos_core(backendApi, accessoryMemCache, merchantMemCache, transactionMemCache, paymentDetailsMemCache));
  }
}
