/*
 * Builds AccountProcessor objects from a caller-chosen provider mode plus a ProviderFactory taken
 * from an injected provider. get resolves that provider and passes both values to newInstance,
 * which runs the constructor. create and newInstance are static entry points that need no injected
 * state.
 */
package io.mpos.shared.processors;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.ProviderFactory;
import io.mpos.provider.ProviderMode;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AccountProcessor_Factory {
  private final Provider<ProviderFactory> sydatraAccountProcessorFactoryProvider;

  public AccountProcessor_Factory(
      Provider<ProviderFactory> sydatraAccountProcessorFactoryProvider) {
    this.sydatraAccountProcessorFactoryProvider = sydatraAccountProcessorFactoryProvider;
  }

  public AccountProcessor get(ProviderMode providerMode) {
    // The provider is queried on each call rather than once at construction, so the
    // ProviderFactory is looked up anew for every processor built.
    return newInstance(providerMode, sydatraAccountProcessorFactoryProvider.get());
  }

  public static AccountProcessor_Factory create(
      Provider<ProviderFactory> sydatraAccountProcessorFactoryProvider) {
    return new AccountProcessor_Factory(sydatraAccountProcessorFactoryProvider);
  }

  public static AccountProcessor newInstance(ProviderMode providerMode,
      ProviderFactory sydatraAccountProcessorFactory) {
    return new AccountProcessor(providerMode, sydatraAccountProcessorFactory);
  }
}
