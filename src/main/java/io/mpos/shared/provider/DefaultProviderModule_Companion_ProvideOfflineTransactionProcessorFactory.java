/*
 * Supplies the OfflineTransactionProcessor that the module companion obtains from a
 * DefaultProvider. On each get() the DefaultProvider is resolved first and then handed to
 * provideOfflineTransactionProcessor. The result passes a null check before it is returned. The
 * binding has no scope or qualifier.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.processors.OfflineTransactionProcessor;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideOfflineTransactionProcessorFactory implements Factory<OfflineTransactionProcessor> {
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideOfflineTransactionProcessorFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public OfflineTransactionProcessor get() {
    return provideOfflineTransactionProcessor(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideOfflineTransactionProcessorFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideOfflineTransactionProcessorFactory(defaultProvider);
  }

  public static OfflineTransactionProcessor provideOfflineTransactionProcessor(
      DefaultProvider defaultProvider) {
    // Callers holding a DefaultProvider may call this static method directly. It applies the same
    // null check as get().
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideOfflineTransactionProcessor(defaultProvider));
  }
}
