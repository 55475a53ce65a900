/*
 * Supplies the String-keyed cache of TransactionSummary objects by calling
 * TransactionProviderModule.provideTransactionMemCache$mpos_core on the stored module, throwing a
 * NullPointerException if the module returns null.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.TransactionSummary;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory implements Factory<MemoryCache<String, TransactionSummary>> {
  /**
   * Kept for every get call; the factory holds no other state.
   */
  private final TransactionProviderModule module;

  public TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory(
      TransactionProviderModule module) {
    this.module = module;
  }

  @Override
  public MemoryCache<String, TransactionSummary> get() {
    // No cache is stored here, so each call asks the module again.
    return provideTransactionMemCache$mpos_core(module);
  }

  public static TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory create(
      TransactionProviderModule module) {
    return new TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory(module);
  }

  public static MemoryCache<String, TransactionSummary> provideTransactionMemCache$mpos_core(
      TransactionProviderModule instance) {
    // checkNotNullFromProvides throws instead of returning null, so callers never see a null cache
    // from this path.
    return Preconditions.checkNotNullFromProvides(instance.provideTransactionMemCache$mpos_core());
  }
}
