/*
 * Builds the PaymentGateway from the PlatformToolkit and three String-keyed memory caches for
 * payment accessories, transaction summaries and payment verification details. Its shape matches
 * the server gateway factory, but it takes the platform toolkit in place of the backend API and
 * takes no merchant secret cache. The Providers are resolved only inside get, whose values go with
 * the module to provideTerminalGateway$mpos_core, and a null result is rejected.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.PaymentVerificationDetails;
import io.mpos.core.common.obfuscated.TransactionSummary;
import io.mpos.core.common.obfuscated.PaymentGateway;
import io.mpos.platform.PlatformToolkit;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import javax.inject.Provider;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory implements Factory<PaymentGateway> {
  private final TransactionProviderModule module;

  private final Provider<PlatformToolkit> platformToolkitProvider;

  private final Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider;

  private final Provider<MemoryCache<String, TransactionSummary>> transactionMemCacheProvider;

  private final Provider<MemoryCache<String, PaymentVerificationDetails>> paymentDetailsMemCacheProvider;

  /**
   * Stores the references only; a null Provider is not caught here and fails later when get
   * dereferences it.
   */
  public TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory(
      TransactionProviderModule module, Provider<PlatformToolkit> platformToolkitProvider,
      Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider,
      Provider<MemoryCache<String, TransactionSummary>> transactionMemCacheProvider,
      Provider<MemoryCache<String, PaymentVerificationDetails>> paymentDetailsMemCacheProvider) {
    this.module = module;
    this.platformToolkitProvider = platformToolkitProvider;
    this.accessoryMemCacheProvider = accessoryMemCacheProvider;
    this.transactionMemCacheProvider = transactionMemCacheProvider;
    this.paymentDetailsMemCacheProvider = paymentDetailsMemCacheProvider;
  }

  @Override
  public PaymentGateway get() {
    // Each call resolves all four providers once, in parameter order from toolkit to payment
    // details cache, and keeps no gateway between calls.
    return provideTerminalGateway$mpos_core(module, platformToolkitProvider.get(), accessoryMemCacheProvider.get(), transactionMemCacheProvider.get(), paymentDetailsMemCacheProvider.get());
  }

  public static TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory create(TransactionProviderModule module,
      Provider<PlatformToolkit> platformToolkitProvider,
      Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider,
      Provider<MemoryCache<String, TransactionSummary>> transactionMemCacheProvider,
      Provider<MemoryCache<String, PaymentVerificationDetails>> paymentDetailsMemCacheProvider) {
    return new TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory(module, platformToolkitProvider, accessoryMemCacheProvider, transactionMemCacheProvider, paymentDetailsMemCacheProvider);
  }

  /**
   * Static so a module instance can be used directly; a null PaymentGateway from the module
   * becomes a NullPointerException here.
   */
  public static PaymentGateway provideTerminalGateway$mpos_core(
      TransactionProviderModule instance, PlatformToolkit platformToolkit,
      MemoryCache<String, AbstractPaymentAccessory> accessoryMemCache,
      MemoryCache<String, TransactionSummary> transactionMemCache,
      MemoryCache<String, PaymentVerificationDetails> paymentDetailsMemCache) {
    return Preconditions.checkNotNullFromProvides(instance.provideTerminalGateway$mpos_core(platformToolkit, accessoryMemCache, transactionMemCache, paymentDetailsMemCache));
  }
}
