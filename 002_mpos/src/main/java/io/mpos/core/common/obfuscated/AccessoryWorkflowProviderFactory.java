/*
 * Dagger factory for AccessoryWorkflowProvider that keeps one provider for each of the four
 * factories the constructor needs. Nothing is resolved until get, which asks every provider once
 * and builds a new AccessoryWorkflowProvider from the results. The ProviderScope named in
 * ScopeMetadata is only recorded here; this class itself makes a new object on every get.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class AccessoryWorkflowProviderFactory implements Factory<AccessoryWorkflowProvider> {
  private final Provider<OfflineAccessoryFactory> offlineWorkflowFactoryProvider;

  private final Provider<AccessoryUpdateCheckWorkflowFactory> workflowCreatorProvider;

  private final Provider<UpdateCheckWorkflowFactory> onlineWorkflowCreatorProvider;

  private final Provider<PaymentAccessoryWorkflowFactory> statusWorkflowFactoryProvider;

  /**
   * Private, so instances come only from create.
   */
  private AccessoryWorkflowProviderFactory(
      Provider<OfflineAccessoryFactory> offlineWorkflowFactoryProvider,
      Provider<AccessoryUpdateCheckWorkflowFactory> workflowCreatorProvider,
      Provider<UpdateCheckWorkflowFactory> onlineWorkflowCreatorProvider,
      Provider<PaymentAccessoryWorkflowFactory> statusWorkflowFactoryProvider) {
    this.offlineWorkflowFactoryProvider = offlineWorkflowFactoryProvider;
    this.workflowCreatorProvider = workflowCreatorProvider;
    this.onlineWorkflowCreatorProvider = onlineWorkflowCreatorProvider;
    this.statusWorkflowFactoryProvider = statusWorkflowFactoryProvider;
  }

  @Override
  public AccessoryWorkflowProvider get() {
    // Resolves the providers in constructor order: offline, update-check, online, status factory.
    return newInstance(offlineWorkflowFactoryProvider.get(), workflowCreatorProvider.get(), onlineWorkflowCreatorProvider.get(), statusWorkflowFactoryProvider.get());
  }

  /**
   * Stores the providers without calling them, so no dependency is built until get.
   */
  public static AccessoryWorkflowProviderFactory create(
      Provider<OfflineAccessoryFactory> offlineWorkflowFactoryProvider,
      Provider<AccessoryUpdateCheckWorkflowFactory> workflowCreatorProvider,
      Provider<UpdateCheckWorkflowFactory> onlineWorkflowCreatorProvider,
      Provider<PaymentAccessoryWorkflowFactory> statusWorkflowFactoryProvider) {
    return new AccessoryWorkflowProviderFactory(offlineWorkflowFactoryProvider, workflowCreatorProvider, onlineWorkflowCreatorProvider, statusWorkflowFactoryProvider);
  }

  /**
   * Builds the provider straight from already resolved dependencies; get goes through here, and it
   * can also be called without any providers.
   */
  public static AccessoryWorkflowProvider newInstance(
      OfflineAccessoryFactory offlineWorkflowFactory, AccessoryUpdateCheckWorkflowFactory workflowCreator,
      UpdateCheckWorkflowFactory onlineWorkflowCreator,
      PaymentAccessoryWorkflowFactory statusWorkflowFactory) {
    return new AccessoryWorkflowProvider(offlineWorkflowFactory, workflowCreator, onlineWorkflowCreator, statusWorkflowFactory);
  }
}
