/*
 * Dagger factory that supplies an OnlineTransactionProcessor. It takes a DefaultProvider from the
 * injected provider and passes it to DefaultProviderModule.Companion.provideTransactionProcessor.
 * get() resolves a DefaultProvider on each call and goes through the static
 * provideTransactionProcessor, which code holding a DefaultProvider can also call directly.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.processors.OnlineTransactionProcessor;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideTransactionProcessorFactory implements Factory<OnlineTransactionProcessor> {
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideTransactionProcessorFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public OnlineTransactionProcessor get() {
    return provideTransactionProcessor(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideTransactionProcessorFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideTransactionProcessorFactory(defaultProvider);
  }

  public static OnlineTransactionProcessor provideTransactionProcessor(DefaultProvider defaultProvider) {
    // Dagger's checkNotNullFromProvides throws NullPointerException if the module method returns
    // null, so a null never reaches callers of get().
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideTransactionProcessor(defaultProvider));
  }
}
