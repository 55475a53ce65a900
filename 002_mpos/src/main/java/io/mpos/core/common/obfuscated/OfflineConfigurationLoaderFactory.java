/*
 * Supplies OfflineConfigurationLoader2 instances to Dagger as a Factory. It holds a Provider for
 * each of the loader's five constructor arguments and builds a new loader on every get, pulling a
 * value from each provider at that moment.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;

import java.util.Locale;

@ScopeMetadata
@QualifierMetadata({"io.mpos.shared.provider.di.Offline", "io.mpos.shared.provider.di.AccessoryProcessor"})
@DaggerGenerated
public final class OfflineConfigurationLoaderFactory implements Factory<OfflineConfigurationLoader2> {
  private final Provider<Configuration> configuration;

  // Yields the LegacyOfflineStorageManager; the loader keeps only its configuration storage.
  private final Provider<LegacyOfflineStorageManager> manager;

  private final Provider<Locale> locale;

  private final Provider<OnlineTransactionProcessor> processor;

  private final Provider<AbstractMockProvider> accessoryProcessor;

  private OfflineConfigurationLoaderFactory(Provider<Configuration> configuration, Provider<LegacyOfflineStorageManager> manager, Provider<Locale> locale, Provider<OnlineTransactionProcessor> processor, Provider<AbstractMockProvider> accessoryProcessor) {
    this.configuration = configuration;
    this.manager = manager;
    this.locale = locale;
    this.processor = processor;
    this.accessoryProcessor = accessoryProcessor;
  }

  public OfflineConfigurationLoader2 createInstance() {
    // Argument order must match the loader constructor: configuration, storage manager, locale,
    // transaction processor, accessory processor.
    return newInstance(configuration.get(), manager.get(), locale.get(), processor.get(), accessoryProcessor.get());
  }

  public static OfflineConfigurationLoaderFactory create(Provider<Configuration> configuration, Provider<LegacyOfflineStorageManager> manager, Provider<Locale> locale, Provider<OnlineTransactionProcessor> processor, Provider<AbstractMockProvider> accessoryProcessor) {

    return new OfflineConfigurationLoaderFactory(configuration, manager, locale, processor, accessoryProcessor);
  }

  // Builds a loader from plain values rather than providers, so it can also be called directly.
  public static OfflineConfigurationLoader2 newInstance(Configuration configuration, LegacyOfflineStorageManager manager, Locale locale, OnlineTransactionProcessor processor, AbstractMockProvider accessoryProcessor) {
    return new OfflineConfigurationLoader2(configuration, manager, locale, processor, accessoryProcessor);
  }

  @Override
  public OfflineConfigurationLoader2 get() {
    return createInstance();
  }
}
