/*
 * Builds AccountProcessor instances for a caller-chosen ProviderMode. Each one is paired with a
 * SydatraAccountProcessorFactory taken from an injected Dagger provider.
 */
package io.mpos.shared.processors;

import dagger.internal.DaggerGenerated;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.SydatraAccountProcessorFactory;
import io.mpos.provider.ProviderMode;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AccountProcessor_Factory {
  private final Provider<SydatraAccountProcessorFactory> sydatraAccountProcessorFactoryProvider;

  public AccountProcessor_Factory(
      Provider<SydatraAccountProcessorFactory> sydatraAccountProcessorFactoryProvider) {
    this.sydatraAccountProcessorFactoryProvider = sydatraAccountProcessorFactoryProvider;
  }

  /**
   * Returns a new AccountProcessor on each call, even when the mode is the same.
   */
  public AccountProcessor get(ProviderMode mode) {
    // The sydatra factory is fetched from its provider on every call. Whether processors share it
    // depends on that binding.
    return newInstance(mode, sydatraAccountProcessorFactoryProvider.get());
  }

  /**
   * Only wraps the provider, so nothing is fetched from it until get is called.
   */
  public static AccountProcessor_Factory create(
      Provider<SydatraAccountProcessorFactory> sydatraAccountProcessorFactoryProvider) {
    return new AccountProcessor_Factory(sydatraAccountProcessorFactoryProvider);
  }

  /**
   * Takes both dependencies as arguments and uses no provider, so a caller that already holds a
   * sydatra factory can build a processor directly.
   */
  public static AccountProcessor newInstance(ProviderMode mode,
      SydatraAccountProcessorFactory sydatraAccountProcessorFactory) {
    return new AccountProcessor(mode, sydatraAccountProcessorFactory);
  }
}
