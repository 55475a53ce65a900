/*
 * Builds the TransactionProvider by passing merchant ID, merchant secret, provider mode,
 * merchant-secret cache, Feature, transaction cache and a MainScopeProvider to
 * TransactionProviderModule.provideTransactionProvider$mpos_core. All seven values are held as
 * providers and resolved only inside get(), in argument order. They are then handed with the
 * module to the static helper, which calls the module and rejects a null result. The Feature and
 * cache types match those of the other factories here, so when they are wired together, one
 * request can pull in the gateways and caches behind them.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.Feature;
import io.mpos.core.common.obfuscated.Transaction;
import io.mpos.platform.MainScopeProvider;
import io.mpos.provider.ProviderMode;
import io.mpos.transactionprovider.TransactionProvider;

import javax.inject.Provider;

/**
 * Lists the MerchantId and MerchantSecret qualifiers; these are what tell apart the two
 * Provider<String> dependencies below.
 */
@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata({
    "io.mpos.shared.provider.di.MerchantId",
    "io.mpos.shared.provider.di.MerchantSecret"
})
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory implements Factory<TransactionProvider> {
  private final TransactionProviderModule module;

  // Supplies the merchant ID. It has the same type as merchantSecretProvider, so only its position
  // tells them apart in the constructor, in create() and in the helper. Swapping the two would
  // still compile and would pass the secret as the ID.
  private final Provider<String> merchantIdProvider;

  private final Provider<String> merchantSecretProvider;

  private final Provider<ProviderMode> providerModeProvider;

  private final Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider;

  private final Provider<Feature> featureProvider;

  private final Provider<MemoryCache<String, Transaction>> transactionMemCacheProvider;

  private final Provider<MainScopeProvider> mainScopeProvider;

  public TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory(
      TransactionProviderModule module, Provider<String> merchantIdProvider,
      Provider<String> merchantSecretProvider, Provider<ProviderMode> providerModeProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<Feature> featureProvider,
      Provider<MemoryCache<String, Transaction>> transactionMemCacheProvider,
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
    // Providers are asked in argument order, merchant ID first and main scope provider last. An
    // exception from one skips the rest and the module call. Each get() makes a fresh module call.
    return provideTransactionProvider$mpos_core(module, merchantIdProvider.get(), merchantSecretProvider.get(), providerModeProvider.get(), merchantMemCacheProvider.get(), featureProvider.get(), transactionMemCacheProvider.get(), mainScopeProvider.get());
  }

  public static TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory create(
      TransactionProviderModule module, Provider<String> merchantIdProvider,
      Provider<String> merchantSecretProvider, Provider<ProviderMode> providerModeProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<Feature> featureProvider,
      Provider<MemoryCache<String, Transaction>> transactionMemCacheProvider,
      Provider<MainScopeProvider> mainScopeProvider) {
    // Static counterpart of the constructor; the argument order must stay identical, above all for
    // the two String providers.
    return new TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory(module, merchantIdProvider, merchantSecretProvider, providerModeProvider, merchantMemCacheProvider, featureProvider, transactionMemCacheProvider, mainScopeProvider);
  }

  public static TransactionProvider provideTransactionProvider$mpos_core(
      TransactionProviderModule instance, String merchantId, String merchantSecret,
      ProviderMode providerMode, MemoryCache<String, CacheableMerchantSecret> merchantMemCache,
      Feature feature, MemoryCache<String, Transaction> transactionMemCache,
      MainScopeProvider mainScopeProvider) {
    // merchantId and merchantSecret are forwarded in that order to match the module's parameters.
    // If the module returns null, checkNotNullFromProvides throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideTransactionProvider$mpos_core(merchantId, merchantSecret, providerMode, merchantMemCache, feature, transactionMemCache, mainScopeProvider));
  }
}
