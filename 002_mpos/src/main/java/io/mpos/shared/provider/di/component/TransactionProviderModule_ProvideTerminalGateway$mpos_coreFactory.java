/*
 * Creates the TerminalGateway by calling
 * TransactionProviderModule.provideTerminalGateway$mpos_core with a PlatformToolkit and three
 * String-keyed memory caches for payment accessories, transactions and payment details. It takes
 * no merchant-secret cache and no backend API. Dependencies are kept as providers and resolved
 * only when get() runs; the static helper then calls the module and rejects a null result.
 * ScopeMetadata names ProviderScope, but the factory itself keeps nothing between calls.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.PaymentDetails;
import io.mpos.core.common.obfuscated.TerminalGateway;
import io.mpos.core.common.obfuscated.Transaction;
import io.mpos.platform.PlatformToolkit;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import javax.inject.Provider;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory implements Factory<TerminalGateway> {
  private final TransactionProviderModule module;

  // Source of the PlatformToolkit, the only dependency here that is not a cache.
  private final Provider<PlatformToolkit> platformToolkitProvider;

  // Its cache type matches the accessory cache taken by the server gateway factory.
  private final Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider;

  private final Provider<MemoryCache<String, Transaction>> transactionMemCacheProvider;

  private final Provider<MemoryCache<String, PaymentDetails>> paymentDetailsMemCacheProvider;

  public TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory(
      TransactionProviderModule module, Provider<PlatformToolkit> platformToolkitProvider,
      Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider,
      Provider<MemoryCache<String, Transaction>> transactionMemCacheProvider,
      Provider<MemoryCache<String, PaymentDetails>> paymentDetailsMemCacheProvider) {
    this.module = module;
    this.platformToolkitProvider = platformToolkitProvider;
    this.accessoryMemCacheProvider = accessoryMemCacheProvider;
    this.transactionMemCacheProvider = transactionMemCacheProvider;
    this.paymentDetailsMemCacheProvider = paymentDetailsMemCacheProvider;
  }

  @Override
  public TerminalGateway get() {
    // Resolved in order: toolkit, accessory cache, transaction cache, payment-details cache. If
    // one provider throws, the later ones are not asked and the module method is never reached.
    return provideTerminalGateway$mpos_core(module, platformToolkitProvider.get(), accessoryMemCacheProvider.get(), transactionMemCacheProvider.get(), paymentDetailsMemCacheProvider.get());
  }

  // Static counterpart of the constructor, taking the same five arguments in the same order.
  public static TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory create(
      TransactionProviderModule module, Provider<PlatformToolkit> platformToolkitProvider,
      Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider,
      Provider<MemoryCache<String, Transaction>> transactionMemCacheProvider,
      Provider<MemoryCache<String, PaymentDetails>> paymentDetailsMemCacheProvider) {
    return new TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory(module, platformToolkitProvider, accessoryMemCacheProvider, transactionMemCacheProvider, paymentDetailsMemCacheProvider);
  }

  public static TerminalGateway provideTerminalGateway$mpos_core(
      TransactionProviderModule instance, PlatformToolkit platformToolkit,
      MemoryCache<String, AbstractPaymentAccessory> accessoryMemCache,
      MemoryCache<String, Transaction> transactionMemCache,
      MemoryCache<String, PaymentDetails> paymentDetailsMemCache) {
    // A null gateway from the module becomes a NullPointerException here rather than reaching
    // callers of get().
    return Preconditions.checkNotNullFromProvides(instance.provideTerminalGateway$mpos_core(platformToolkit, accessoryMemCache, transactionMemCache, paymentDetailsMemCache));
  }
}
