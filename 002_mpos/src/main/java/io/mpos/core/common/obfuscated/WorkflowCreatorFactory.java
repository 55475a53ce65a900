/*
 * Assisted-injection factory for AccessoryUpdateCheckWorkflow that holds providers for the seven
 * injected dependencies and joins them with the mock provider and accessory the caller supplies.
 * Each createWorkflow call resolves every provider again and constructs a new workflow. Arguments
 * follow the constructor's order: mock provider, storage manager, online configuration, offline
 * configuration, configuration loader, accessory, workflow factory, profiler, completion notifier.
 * It implements no Factory interface itself; WorkflowCreatorImpl adapts it to
 * AccessoryUpdateCheckWorkflowFactory.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.configuration.OnlineConfiguration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class WorkflowCreatorFactory {
  private final Provider<LegacyOfflineStorageManager> storageManagerProvider;

  private final Provider<OnlineConfiguration> onlineConfigurationProvider;

  private final Provider<OfflineConfiguration> offlineConfigurationProvider;

  private final Provider<OfflineConfigurationLoader2> contextProvider;

  private final Provider<PaymentWorkflowFactory> fragmentFactoryProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<CompletionNotifier> callbacksProvider;

  /**
   * Private, so instances come only from create.
   */
  private WorkflowCreatorFactory(Provider<LegacyOfflineStorageManager> storageManagerProvider,
      Provider<OnlineConfiguration> onlineConfigurationProvider,
      Provider<OfflineConfiguration> offlineConfigurationProvider,
      Provider<OfflineConfigurationLoader2> contextProvider,
      Provider<PaymentWorkflowFactory> fragmentFactoryProvider,
      Provider<Profiler> profilerProvider, Provider<CompletionNotifier> callbacksProvider) {
    this.storageManagerProvider = storageManagerProvider;
    this.onlineConfigurationProvider = onlineConfigurationProvider;
    this.offlineConfigurationProvider = offlineConfigurationProvider;
    this.contextProvider = contextProvider;
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.profilerProvider = profilerProvider;
    this.callbacksProvider = callbacksProvider;
  }

  /**
   * The two caller values are passed through unchanged; the accessory lands sixth, between the
   * configuration loader and the workflow factory.
   */
  public AccessoryUpdateCheckWorkflow createWorkflow(AbstractMockProvider mockProvider,
      AbstractPaymentAccessory accessory) {
    return newInstance(mockProvider, storageManagerProvider.get(), onlineConfigurationProvider.get(), offlineConfigurationProvider.get(), contextProvider.get(), accessory, fragmentFactoryProvider.get(), profilerProvider.get(), callbacksProvider.get());
  }

  /**
   * Stores the providers without resolving them; nothing is built until createWorkflow.
   */
  public static WorkflowCreatorFactory create(
      Provider<LegacyOfflineStorageManager> storageManagerProvider,
      Provider<OnlineConfiguration> onlineConfigurationProvider,
      Provider<OfflineConfiguration> offlineConfigurationProvider,
      Provider<OfflineConfigurationLoader2> contextProvider,
      Provider<PaymentWorkflowFactory> fragmentFactoryProvider,
      Provider<Profiler> profilerProvider, Provider<CompletionNotifier> callbacksProvider) {
    return new WorkflowCreatorFactory(storageManagerProvider, onlineConfigurationProvider, offlineConfigurationProvider, contextProvider, fragmentFactoryProvider, profilerProvider, callbacksProvider);
  }

  /**
   * The parameter named contextProvider here is a resolved OfflineConfigurationLoader2, not a
   * provider.
   */
  public static AccessoryUpdateCheckWorkflow newInstance(AbstractMockProvider mockProvider,
      LegacyOfflineStorageManager storageManager, OnlineConfiguration onlineConfiguration,
      OfflineConfiguration offlineConfiguration,
      OfflineConfigurationLoader2 contextProvider, AbstractPaymentAccessory accessory,
      PaymentWorkflowFactory fragmentFactory, Profiler profiler,
      CompletionNotifier callbacks) {
    return new AccessoryUpdateCheckWorkflow(mockProvider, storageManager, onlineConfiguration, offlineConfiguration, contextProvider, accessory, fragmentFactory, profiler, callbacks);
  }
}
