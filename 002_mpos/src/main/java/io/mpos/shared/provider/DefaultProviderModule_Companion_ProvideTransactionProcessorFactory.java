/*
 * Supplies the OnlineTransactionProcessor taken from a DefaultProvider. get resolves the
 * DefaultProvider binding and hands it to provideTransactionProcessor, which forwards to
 * DefaultProviderModule.Companion.provideTransactionProcessor.
 * Preconditions.checkNotNullFromProvides throws NullPointerException if the module returns null.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.processors.OnlineTransactionProcessor;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideTransactionProcessorFactory implements Factory<OnlineTransactionProcessor> {
  private final Provider<DefaultProvider> defaultProvider;

  private DefaultProviderModule_Companion_ProvideTransactionProcessorFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public OnlineTransactionProcessor get() {
    // The DefaultProvider is requested on every call rather than stored, so this factory holds
    // only the provider and follows whatever instance the component currently returns for it.
    return provideTransactionProcessor(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideTransactionProcessorFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideTransactionProcessorFactory(defaultProvider);
  }

  public static OnlineTransactionProcessor provideTransactionProcessor(DefaultProvider defaultProvider) {
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideTransactionProcessor(defaultProvider));
  }
}
