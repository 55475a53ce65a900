/*
 * Dagger factory that supplies the OfflineTransactionProcessor. Each get() takes a DefaultProvider
 * and passes it to DefaultProviderModule.Companion.provideOfflineTransactionProcessor. create()
 * only stores the dependency provider, and the static provide method gives the same result without
 * a factory instance.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.processors.OfflineTransactionProcessor;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings("deprecation")
public final class DefaultProviderModule_Companion_ProvideOfflineTransactionProcessorFactory implements Factory<OfflineTransactionProcessor> {
  /**
   * Queried each time get() runs. This factory does not keep the processor, so reuse depends on
   * the module and the provider's binding.
   */
  private final Provider<DefaultProvider> defaultProvider;

  private DefaultProviderModule_Companion_ProvideOfflineTransactionProcessorFactory(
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
    // Dagger's precondition check rejects a null from the module with an exception instead of
    // letting it reach consumers.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideOfflineTransactionProcessor(defaultProvider));
  }
}
