/*
 * Dagger factory that builds OfflineConfigurationInitializer instances from five providers, one
 * for each constructor parameter. createInstance, and get for the Factory interface, read every
 * provider on each call and pass the values to newInstance, which calls the constructor
 * positionally. create and newInstance are static entry points for wiring code that holds either
 * providers or ready values. The class holds only the providers and no other state.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;

import java.util.Locale;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata({"io.mpos.shared.provider.di.Offline", "io.mpos.shared.provider.di.AccessoryProcessor"})
@DaggerGenerated
public final class OfflineConfigurationInitializerFactory implements Factory {
  private final Provider<Configuration> configurationProvider;

  private final Provider<LegacyOfflineStorageManager> storageManagerProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<OnlineTransactionProcessor> processorProvider;

  private final Provider<AccessoryOperations> accessoryProcessorProvider;

  public OfflineConfigurationInitializerFactory(
      Provider<Configuration> configurationProvider,
      Provider<LegacyOfflineStorageManager> storageManagerProvider,
      Provider<Locale> localeProvider,
      Provider<OnlineTransactionProcessor> processorProvider,
      Provider<AccessoryOperations> accessoryProcessorProvider) {
    this.configurationProvider = configurationProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.localeProvider = localeProvider;
    this.processorProvider = processorProvider;
    this.accessoryProcessorProvider = accessoryProcessorProvider;
  }

  // Every call asks each provider for a value again, so whether instances are shared depends on
  // how each provider is bound, not on this factory.
  public OfflineConfigurationInitializer createInstance() {
    return newInstance(
        configurationProvider.get(),
        storageManagerProvider.get(),
        localeProvider.get(),
        processorProvider.get(),
        accessoryProcessorProvider.get());
  }

  public static OfflineConfigurationInitializerFactory create(
      Provider<Configuration> configurationProvider,
      Provider<LegacyOfflineStorageManager> storageManagerProvider,
      Provider<Locale> localeProvider,
      Provider<OnlineTransactionProcessor> processorProvider,
      Provider<AccessoryOperations> accessoryProcessorProvider) {
    return new OfflineConfigurationInitializerFactory(
        configurationProvider,
        storageManagerProvider,
        localeProvider,
        processorProvider,
        accessoryProcessorProvider);
  }

  public static OfflineConfigurationInitializer newInstance(
      Configuration configuration,
      LegacyOfflineStorageManager storageManager,
      Locale locale,
      OnlineTransactionProcessor processor,
      AccessoryOperations accessoryProcessor) {
    // Arguments follow the constructor's parameter order exactly; adding a parameter there means
    // adding a provider here in the same position.
    return new OfflineConfigurationInitializer(
        configuration,
        storageManager,
        locale,
        processor,
        accessoryProcessor);
  }

  @Override
  public Object get() {
    return createInstance();
  }
}
