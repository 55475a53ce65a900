/*
 * Supplies the String-keyed in-memory cache of PaymentDetails by calling
 * TransactionProviderModule.providePaymentDetailsMemCache$mpos_core and refusing a null result.
 * get() forwards the stored module to the static helper, which makes the call and the null check;
 * create() builds the same factory as the constructor.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.PaymentDetails;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory implements Factory<MemoryCache<String, PaymentDetails>> {
  // Module that builds the cache; it is stored without a null check, so a null module fails only
  // at the first get().
  private final TransactionProviderModule module;

  public TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory(
      TransactionProviderModule module) {
    this.module = module;
  }

  @Override
  public MemoryCache<String, PaymentDetails> get() {
    return providePaymentDetailsMemCache$mpos_core(module);
  }

  public static TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory create(
      TransactionProviderModule module) {
    return new TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory(module);
  }

  public static MemoryCache<String, PaymentDetails> providePaymentDetailsMemCache$mpos_core(
      TransactionProviderModule instance) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so
    // get() never hands out a null cache.
    return Preconditions.checkNotNullFromProvides(instance.providePaymentDetailsMemCache$mpos_core());
  }
}
