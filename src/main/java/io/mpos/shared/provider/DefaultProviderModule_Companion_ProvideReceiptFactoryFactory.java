/*
 * Supplies a ReceiptProvider obtained through a DefaultProvider. get() resolves the
 * DefaultProvider on every call, passes it to provideReceiptFactory on the module companion, and
 * applies the null check. No scope or qualifier is recorded.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.ReceiptProvider;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideReceiptFactoryFactory implements Factory<ReceiptProvider> {
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideReceiptFactoryFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public ReceiptProvider get() {
    return provideReceiptFactory(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideReceiptFactoryFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideReceiptFactoryFactory(defaultProvider);
  }

  public static ReceiptProvider provideReceiptFactory(DefaultProvider defaultProvider) {
    // Throws a NullPointerException if the companion returns null, so no injection point receives
    // a null ReceiptProvider.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideReceiptFactory(defaultProvider));
  }
}
