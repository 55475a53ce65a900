/*
 * Supplies the String-keyed memory cache of payment accessories by calling
 * TransactionProviderModule.provideAccessoryMemCache on the stored module. The get method and the
 * static helper share one path, and a null result from the module becomes a NullPointerException
 * instead of being handed out.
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
public final class TransactionProviderModule_ProvideAccessoryMemCacheFactory implements Factory<MemoryCache<String, AbstractPaymentAccessory>> {
  /**
   * The module that does the real construction; it is kept for the factory's whole life and used
   * on every get call.
   */
  private final TransactionProviderModule module;

  public TransactionProviderModule_ProvideAccessoryMemCacheFactory(TransactionProviderModule module) {
    this.module = module;
  }

  @Override
  public MemoryCache<String, AbstractPaymentAccessory> get() {
    // No cache is kept in this factory, so each call asks the module again and returns whatever
    // that module method returns.
    return provideAccessoryMemCache(module);
  }

  public static TransactionProviderModule_ProvideAccessoryMemCacheFactory create(
      TransactionProviderModule module) {
    return new TransactionProviderModule_ProvideAccessoryMemCacheFactory(module);
  }

  public static MemoryCache<String, AbstractPaymentAccessory> provideAccessoryMemCache(
      TransactionProviderModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAccessoryMemCache());
  }
}
