/*
 * Assembles the TransactionProvider from a merchant ID, a merchant secret, a ProviderMode, the
 * merchant secret and transaction summary caches, the PaymentFeature and a MainScopeProvider.
 * Everything arrives through Providers that are resolved only in get, so the feature is obtained
 * when a TransactionProvider is requested, not when this factory is created. get passes all seven
 * values with the module to provideTransactionProvider$mpos_core, and a null result is rejected.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.TransactionSummary;
import io.mpos.core.common.obfuscated.PaymentFeature;
import io.mpos.platform.MainScopeProvider;
import io.mpos.provider.ProviderMode;
import io.mpos.transactionprovider.TransactionProvider;

import javax.inject.Provider;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata({
    "io.mpos.shared.provider.di.MerchantId",
    "io.mpos.shared.provider.di.MerchantSecret"
})
@DaggerGenerated
public final class TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory implements Factory<TransactionProvider> {
  private final TransactionProviderModule module;

  // Yields the String bound under the MerchantId qualifier; the compiler cannot catch it being
  // swapped with merchantSecretProvider, because both have type Provider<String>, so the argument
  // order in the constructor and create matters.
  private final Provider<String> merchantIdProvider;

  // Yields the String bound under the MerchantSecret qualifier and is passed second, directly
  // after the merchant ID.
  private final Provider<String> merchantSecretProvider;

  private final Provider<ProviderMode> providerModeProvider;

  private final Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider;

  private final Provider<PaymentFeature> featureProvider;

  private final Provider<MemoryCache<String, TransactionSummary>> transactionMemCacheProvider;

  // Named without the Provider suffix the other fields use, but it is still a Provider and is
  // resolved on each get.
  private final Provider<MainScopeProvider> mainScopeProvider;

  public TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory(
      TransactionProviderModule module, Provider<String> merchantIdProvider,
      Provider<String> merchantSecretProvider, Provider<ProviderMode> providerModeProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<PaymentFeature> featureProvider,
      Provider<MemoryCache<String, TransactionSummary>> transactionMemCacheProvider,
      Provider<MainScopeProvider> mainScopeProvider) {
    this.module = module;
    this.merchantIdProvider = merchantIdProvider;
    this.merchantSecretProvider = merchantSecretProvider;
    this.providerModeProvider = providerModeProvider;
    this.merchantMemCacheProvider = merchantMemCacheProvider;
    this.featureProvider = featureProvider;
    this.transactionMemCacheProvider = transactionMemCacheProvider;
    this.mainScopeProvider = mainScopeProvider;
  }

  @Override
  public TransactionProvider get() {
    // Arguments are resolved left to right, so the merchant ID and secret are read before the
    // mode, caches, feature and main scope, each once per call.
    return provideTransactionProvider$mpos_core(module, merchantIdProvider.get(), merchantSecretProvider.get(), providerModeProvider.get(), merchantMemCacheProvider.get(), featureProvider.get(), transactionMemCacheProvider.get(), mainScopeProvider.get());
  }

  public static TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory create(TransactionProviderModule module,
      Provider<String> merchantIdProvider, Provider<String> merchantSecretProvider,
      Provider<ProviderMode> providerModeProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<PaymentFeature> featureProvider,
      Provider<MemoryCache<String, TransactionSummary>> transactionMemCacheProvider,
      Provider<MainScopeProvider> mainScopeProvider) {
    return new TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory(module, merchantIdProvider, merchantSecretProvider, providerModeProvider, merchantMemCacheProvider, featureProvider, transactionMemCacheProvider, mainScopeProvider);
  }

  public static TransactionProvider provideTransactionProvider$mpos_core(
      TransactionProviderModule instance, String merchantId, String merchantSecret,
      ProviderMode providerMode,
      MemoryCache<String, CacheableMerchantSecret> merchantMemCache, PaymentFeature feature,
      MemoryCache<String, TransactionSummary> transactionMemCache, MainScopeProvider mainScopeProvider) {
    // A null TransactionProvider from the module becomes a NullPointerException here rather than
    // reaching the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideTransactionProvider$mpos_core(merchantId, merchantSecret, providerMode, merchantMemCache, feature, transactionMemCache, mainScopeProvider));
  }
}
