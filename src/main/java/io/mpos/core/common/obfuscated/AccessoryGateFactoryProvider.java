/*
 * Builds OfflineAccessoryCheck objects, combining the accessory passed in per call with four
 * dependencies taken from providers. createGate is the instance path used through
 * AccessoryGateFactory, while create and newInstance are static entry points for building the
 * provider or the check directly. No state is kept beyond the four provider references.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.configuration.OfflineConfiguration;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AccessoryGateFactoryProvider {
  private final Provider<OfflineConfiguration> offlineConfiguration;

  private final Provider<ProcessingWorkflowFactory> processingWorkflowFactory;

  private final Provider<Profiler> profiler;

  private final Provider<PaymentDisplayModule> paymentDisplayModule;

  public AccessoryGateFactoryProvider(Provider<OfflineConfiguration> offlineConfiguration,
      Provider<ProcessingWorkflowFactory> processingWorkflowFactory, Provider<Profiler> profiler,
      Provider<PaymentDisplayModule> paymentDisplayModule) {
    this.offlineConfiguration = offlineConfiguration;
    this.processingWorkflowFactory = processingWorkflowFactory;
    this.profiler = profiler;
    this.paymentDisplayModule = paymentDisplayModule;
  }

  /**
   * Each call reads every provider again and constructs a new OfflineAccessoryCheck, so two calls
   * for the same accessory give two separate checks; whether the dependencies themselves are
   * shared depends on the providers.
   */
  public OfflineAccessoryCheck createGate(AbstractPaymentAccessory accessory) {
    return newInstance(offlineConfiguration.get(), accessory, processingWorkflowFactory.get(), profiler.get(), paymentDisplayModule.get());
  }

  public static AccessoryGateFactoryProvider create(
      Provider<OfflineConfiguration> offlineConfigurationProvider,
      Provider<ProcessingWorkflowFactory> processingWorkflowFactoryProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentDisplayModule> paymentDisplayModuleProvider) {
    return new AccessoryGateFactoryProvider(offlineConfigurationProvider, processingWorkflowFactoryProvider, profilerProvider, paymentDisplayModuleProvider);
  }

  /**
   * Argument order differs from the constructor signature here (configuration, accessory, workflow
   * factory, profiler, display module); it must match the OfflineAccessoryCheck constructor
   * exactly.
   */
  public static OfflineAccessoryCheck newInstance(OfflineConfiguration offlineConfiguration,
      AbstractPaymentAccessory accessory, ProcessingWorkflowFactory processingWorkflowFactory,
      Profiler profiler, PaymentDisplayModule paymentDisplayModule) {
    return new OfflineAccessoryCheck(offlineConfiguration, accessory, processingWorkflowFactory, profiler, paymentDisplayModule);
  }
}
