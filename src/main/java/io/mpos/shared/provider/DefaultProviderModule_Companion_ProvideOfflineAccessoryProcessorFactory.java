/*
 * Hands out the AccessoryOperations binding marked with the OfflineAccessoryProcessor qualifier.
 * get() resolves a DefaultProvider on every call and passes it to provideOfflineAccessoryProcessor
 * on the module companion. A null answer is turned into a NullPointerException.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.AccessoryOperations;

import javax.inject.Provider;

/**
 * This qualifier separates the binding from the AccessoryProcessor one of the same type. If the
 * two qualifiers were not distinct, the component would see two bindings for one key.
 */
@ScopeMetadata
@QualifierMetadata("io.mpos.shared.provider.di.OfflineAccessoryProcessor")
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory implements Factory<AccessoryOperations> {
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public AccessoryOperations get() {
    return provideOfflineAccessoryProcessor(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory(defaultProvider);
  }

  public static AccessoryOperations provideOfflineAccessoryProcessor(
      DefaultProvider defaultProvider) {
    // The companion's result comes back unchanged unless it is null, in which case this throws.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideOfflineAccessoryProcessor(defaultProvider));
  }
}
