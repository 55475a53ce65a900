/*
 * Supplies the String-keyed cache of PaymentVerificationDetails by calling
 * TransactionProviderModule.providePaymentDetailsMemCache$mpos_core on the stored module. Both get
 * and the static helper end in that call, and a null result from the module is turned into a
 * NullPointerException.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.PaymentVerificationDetails;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory implements Factory<MemoryCache<String, PaymentVerificationDetails>> {
  private final TransactionProviderModule module;

  public TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory(
      TransactionProviderModule module) {
    this.module = module;
  }

  @Override
  public MemoryCache<String, PaymentVerificationDetails> get() {
    // This factory stores no cache; every get asks the module again.
    return providePaymentDetailsMemCache$mpos_core(module);
  }

  public static TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory create(
      TransactionProviderModule module) {
    return new TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory(module);
  }

  /**
   * Being static, this can be called with any module instance without first building a factory.
   */
  public static MemoryCache<String, PaymentVerificationDetails> providePaymentDetailsMemCache$mpos_core(
      TransactionProviderModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providePaymentDetailsMemCache$mpos_core());
  }
}
