/*
 * Supplies the String-keyed in-memory cache of payment accessories by calling
 * TransactionProviderModule.provideAccessoryMemCache and refusing a null result. get() hands the
 * stored module to the static helper, which makes the call and does the null check; create()
 * builds the same factory as the constructor.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.cache.MemoryCache;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TransactionProviderModule_ProvideAccessoryMemCacheFactory implements Factory<MemoryCache<String, AbstractPaymentAccessory>> {
  // Module whose method builds the cache; it is not null-checked here, so a null module fails only
  // when get() runs.
  private final TransactionProviderModule module;

  public TransactionProviderModule_ProvideAccessoryMemCacheFactory(
      TransactionProviderModule module) {
    this.module = module;
  }

  @Override
  public MemoryCache<String, AbstractPaymentAccessory> get() {
    return provideAccessoryMemCache(module);
  }

  public static TransactionProviderModule_ProvideAccessoryMemCacheFactory create(
      TransactionProviderModule module) {
    return new TransactionProviderModule_ProvideAccessoryMemCacheFactory(module);
  }

  public static MemoryCache<String, AbstractPaymentAccessory> provideAccessoryMemCache(
      TransactionProviderModule instance) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a null
    // cache never leaves this factory.
    return Preconditions.checkNotNullFromProvides(instance.provideAccessoryMemCache());
  }
}
