/*
 * Builds the TransactionGateway from the backend API and four String-keyed memory caches: payment
 * accessories, merchant secrets, transaction summaries and payment verification details. Every
 * dependency is held as a Provider and resolved only when get runs, after which all five values go
 * with the module to provideServerGateway$mpos_core, and a null result is rejected. Several of
 * these cache types are also requested by the terminal gateway and transaction provider factories,
 * so whether those share one cache instance depends on the Providers passed to create, not on this
 * class.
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
import io.mpos.core.common.obfuscated.PaymentVerificationDetails;
import io.mpos.core.common.obfuscated.TransactionSummary;
import io.mpos.core.common.obfuscated.TransactionGateway;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import javax.inject.Provider;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class TransactionProviderModule_ProvideServerGateway$mpos_coreFactory implements Factory<TransactionGateway> {
  private final TransactionProviderModule module;

  /**
   * Not called in the constructor, so building the factory needs no backend API yet.
   */
  private final Provider<SdkBackendApi> backendApiProvider;

  private final Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider;

  private final Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider;

  private final Provider<MemoryCache<String, TransactionSummary>> transactionMemCacheProvider;

  private final Provider<MemoryCache<String, PaymentVerificationDetails>> paymentDetailsMemCacheProvider;

  /**
   * Only stores the six references; nothing is checked for null here, so a null Provider surfaces
   * as a NullPointerException later in get.
   */
  public TransactionProviderModule_ProvideServerGateway$mpos_coreFactory(
      TransactionProviderModule module, Provider<SdkBackendApi> backendApiProvider,
      Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<MemoryCache<String, TransactionSummary>> transactionMemCacheProvider,
      Provider<MemoryCache<String, PaymentVerificationDetails>> paymentDetailsMemCacheProvider) {
    this.module = module;
    this.backendApiProvider = backendApiProvider;
    this.accessoryMemCacheProvider = accessoryMemCacheProvider;
    this.merchantMemCacheProvider = merchantMemCacheProvider;
    this.transactionMemCacheProvider = transactionMemCacheProvider;
    this.paymentDetailsMemCacheProvider = paymentDetailsMemCacheProvider;
  }

  @Override
  public TransactionGateway get() {
    // Resolves the providers left to right in the module method's parameter order: backend API,
    // accessory cache, merchant cache, transaction cache, then payment details cache.
    return provideServerGateway$mpos_core(module, backendApiProvider.get(), accessoryMemCacheProvider.get(), merchantMemCacheProvider.get(), transactionMemCacheProvider.get(), paymentDetailsMemCacheProvider.get());
  }

  public static TransactionProviderModule_ProvideServerGateway$mpos_coreFactory create(TransactionProviderModule module,
      Provider<SdkBackendApi> backendApiProvider,
      Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<MemoryCache<String, TransactionSummary>> transactionMemCacheProvider,
      Provider<MemoryCache<String, PaymentVerificationDetails>> paymentDetailsMemCacheProvider) {
    return new TransactionProviderModule_ProvideServerGateway$mpos_coreFactory(module, backendApiProvider, accessoryMemCacheProvider, merchantMemCacheProvider, transactionMemCacheProvider, paymentDetailsMemCacheProvider);
  }

  public static TransactionGateway provideServerGateway$mpos_core(
      TransactionProviderModule instance, SdkBackendApi backendApi,
      MemoryCache<String, AbstractPaymentAccessory> accessoryMemCache,
      MemoryCache<String, CacheableMerchantSecret> merchantMemCache,
      MemoryCache<String, TransactionSummary> transactionMemCache,
      MemoryCache<String, PaymentVerificationDetails> paymentDetailsMemCache) {
    // A null gateway from the module is turned into a NullPointerException here, at the point of
    // provision.
    return Preconditions.checkNotNullFromProvides(instance.provideServerGateway$mpos_core(backendApi, accessoryMemCache, merchantMemCache, transactionMemCache, paymentDetailsMemCache));
  }
}
