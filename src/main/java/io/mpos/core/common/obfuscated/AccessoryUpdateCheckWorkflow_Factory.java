/*
 * A Dagger factory for AccessoryUpdateCheckWorkflow that mixes injected and caller-supplied
 * arguments. It is built once around seven Providers, either through its constructor or through
 * the static create. Each createWorkflow call then resolves those Providers and passes them on
 * with the caller's AccessoryOperations and accessory. createWorkflow and the static newInstance
 * both end in the same constructor call. The factory keeps no state beyond the Provider
 * references.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.configuration.OnlineConfiguration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;

import javax.inject.Provider;

/**
 * Builds AccessoryUpdateCheckWorkflow from the caller's operations and accessory plus storage,
 * online and offline configuration, the offline configuration initializer, the workflow factory,
 * the profiler and the display module.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AccessoryUpdateCheckWorkflow_Factory {
  /**
   * Providers are stored unresolved, so nothing is fetched until createWorkflow runs.
   */
  private final Provider<LegacyOfflineStorageManager> storageManager;

  private final Provider<OnlineConfiguration> onlineConfiguration;

  private final Provider<OfflineConfiguration> offlineConfiguration;

  private final Provider<OfflineConfigurationInitializer> offlineConfigurationInitializer;

  private final Provider<ProcessingWorkflowFactory> processingWorkflowFactory;

  private final Provider<Profiler> profiler;

  private final Provider<PaymentDisplayModule> paymentDisplayModule;

  /**
   * Only stores the Providers; none of them is called here.
   */
  public AccessoryUpdateCheckWorkflow_Factory(Provider<LegacyOfflineStorageManager> storageManager,
      Provider<OnlineConfiguration> onlineConfiguration,
      Provider<OfflineConfiguration> offlineConfiguration,
      Provider<OfflineConfigurationInitializer> offlineConfigurationInitializer,
      Provider<ProcessingWorkflowFactory> processingWorkflowFactory, Provider<Profiler> profiler,
      Provider<PaymentDisplayModule> paymentDisplayModule) {
    this.storageManager = storageManager;
    this.onlineConfiguration = onlineConfiguration;
    this.offlineConfiguration = offlineConfiguration;
    this.offlineConfigurationInitializer = offlineConfigurationInitializer;
    this.processingWorkflowFactory = processingWorkflowFactory;
    this.profiler = profiler;
    this.paymentDisplayModule = paymentDisplayModule;
  }

  /**
   * Neither caller argument is checked here. They go straight to newInstance as its first and
   * sixth arguments.
   */
  public AccessoryUpdateCheckWorkflow createWorkflow(AccessoryOperations accessoryOperations,
      AbstractPaymentAccessory accessory) {
    // All seven providers are resolved on every call, so each workflow gets whatever instances
    // those bindings give out at that moment.
    return newInstance(accessoryOperations, storageManager.get(), onlineConfiguration.get(), offlineConfiguration.get(), offlineConfigurationInitializer.get(), accessory, processingWorkflowFactory.get(), profiler.get(), paymentDisplayModule.get());
  }

  /**
   * Equivalent to the constructor. The parameters map one to one, in the same order, onto the
   * seven fields.
   */
  public static AccessoryUpdateCheckWorkflow_Factory create(
      Provider<LegacyOfflineStorageManager> storageManagerProvider,
      Provider<OnlineConfiguration> onlineConfigurationProvider,
      Provider<OfflineConfiguration> offlineConfigurationProvider,
      Provider<OfflineConfigurationInitializer> offlineConfigurationInitializerProvider,
      Provider<ProcessingWorkflowFactory> processingWorkflowFactoryProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentDisplayModule> paymentDisplayModuleProvider) {
    return new AccessoryUpdateCheckWorkflow_Factory(storageManagerProvider, onlineConfigurationProvider, offlineConfigurationProvider, offlineConfigurationInitializerProvider, processingWorkflowFactoryProvider, profilerProvider, paymentDisplayModuleProvider);
  }

  /**
   * The accessory is the sixth argument, after the configuration initializer and not beside the
   * operations. That order must match the AccessoryUpdateCheckWorkflow constructor, or same-typed
   * arguments could be silently swapped on a change.
   */
  public static AccessoryUpdateCheckWorkflow newInstance(AccessoryOperations accessoryOperations,
      LegacyOfflineStorageManager storageManager, OnlineConfiguration onlineConfiguration,
      OfflineConfiguration offlineConfiguration,
      OfflineConfigurationInitializer offlineConfigurationInitializer, AbstractPaymentAccessory accessory,
      ProcessingWorkflowFactory processingWorkflowFactory, Profiler profiler,
      PaymentDisplayModule paymentDisplayModule) {
    // Passes its nine arguments through unchanged and in the order received.
    return new AccessoryUpdateCheckWorkflow(accessoryOperations, storageManager, onlineConfiguration, offlineConfiguration, offlineConfigurationInitializer, accessory, processingWorkflowFactory, profiler, paymentDisplayModule);
  }
}
