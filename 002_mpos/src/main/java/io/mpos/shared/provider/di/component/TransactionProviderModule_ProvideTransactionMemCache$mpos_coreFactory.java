/*
 * Supplies the String-keyed in-memory cache of Transaction objects by calling
 * TransactionProviderModule.provideTransactionMemCache$mpos_core and refusing a null result. get()
 * passes the stored module to the static helper, which makes the call and the null check.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.Transaction;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory implements Factory<MemoryCache<String, Transaction>> {
  private final TransactionProviderModule module;

  public TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory(
      TransactionProviderModule module) {
    this.module = module;
  }

  @Override
  public MemoryCache<String, Transaction> get() {
    // Nothing is cached here: each get() calls the module method again. Whether callers see one
    // shared cache therefore depends on the module or on whatever wraps this factory.
    return provideTransactionMemCache$mpos_core(module);
  }

  public static TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory create(
      TransactionProviderModule module) {
    return new TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory(module);
  }

  public static MemoryCache<String, Transaction> provideTransactionMemCache$mpos_core(
      TransactionProviderModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideTransactionMemCache$mpos_core());
  }
}
