/*
 * Exposes the ReceiptGenerator held by a DefaultProvider as its own binding. get resolves the
 * DefaultProvider provider and passes the result to provideReceiptFactory, which asks
 * DefaultProviderModule.Companion.provideReceiptFactory. A null answer becomes a
 * NullPointerException via Preconditions.checkNotNullFromProvides.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.ReceiptGenerator;

/**
 * With no scope named, nothing is cached here; every get asks the module again, and whether the
 * same generator comes back depends on the DefaultProvider.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideReceiptFactoryFactory implements Factory<ReceiptGenerator> {
  private final Provider<DefaultProvider> defaultProvider;

  private DefaultProviderModule_Companion_ProvideReceiptFactoryFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public ReceiptGenerator get() {
    return provideReceiptFactory(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideReceiptFactoryFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideReceiptFactoryFactory(defaultProvider);
  }

  public static ReceiptGenerator provideReceiptFactory(DefaultProvider defaultProvider) {
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideReceiptFactory(defaultProvider));
  }
}
