/*
 * Hands out the AccessoryOperations binding marked with the AccessoryProcessor qualifier. Each
 * get() asks the held Provider for a DefaultProvider and passes it to provideAccessoryProcessor on
 * the module companion. A null result from the companion becomes an exception instead of an
 * injected null. No scope is recorded, so this class keeps no result between calls.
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
 * This binding and the OfflineAccessoryProcessor binding share the AccessoryOperations type. The
 * qualifier string is the only thing that keeps them apart.
 */
@ScopeMetadata
@QualifierMetadata("io.mpos.shared.provider.di.AccessoryProcessor")
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory implements Factory<AccessoryOperations> {
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public AccessoryOperations get() {
    return provideAccessoryProcessor(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory(defaultProvider);
  }

  public static AccessoryOperations provideAccessoryProcessor(DefaultProvider defaultProvider) {
    // checkNotNullFromProvides returns the companion's reference unchanged, or throws a
    // NullPointerException when that reference is null.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideAccessoryProcessor(defaultProvider));
  }
}
