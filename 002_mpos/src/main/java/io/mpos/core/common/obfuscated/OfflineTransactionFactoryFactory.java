/*
 * Holds providers for an offline configuration, a PaymentWorkflowFactory, a Profiler and a
 * CompletionNotifier. It combines freshly resolved values from them with a payment accessory
 * supplied by the caller to build OfflineWhitelistCheck objects. Because the accessory is a call
 * argument rather than something a provider supplies, the class implements no Factory interface.
 * OfflineTransactionFactoryImpl wraps it behind OfflineAccessoryFactory. newInstance is the plain
 * constructor call that createOfflinePayment delegates to.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.configuration.OfflineConfiguration;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
  "unchecked",
  "rawtypes",
  "KotlinInternal",
  "KotlinInternalInJava"
})
public final class OfflineTransactionFactoryFactory {
  private final Provider<OfflineConfiguration> offlineConfigurationProvider;

  private final Provider<PaymentWorkflowFactory> workflowFactoryProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<CompletionNotifier> completionNotifierProvider;

  private OfflineTransactionFactoryFactory(
      Provider<OfflineConfiguration> offlineConfigurationProvider,
      Provider<PaymentWorkflowFactory> workflowFactoryProvider, Provider<Profiler> profilerProvider,
      Provider<CompletionNotifier> completionNotifierProvider) {
    this.offlineConfigurationProvider = offlineConfigurationProvider;
    this.workflowFactoryProvider = workflowFactoryProvider;
    this.profilerProvider = profilerProvider;
    this.completionNotifierProvider = completionNotifierProvider;
  }

  // Every call resolves all four providers again, so whether checks share these dependencies
  // depends on the providers. The accessory is passed through unchecked.
  public OfflineWhitelistCheck createOfflinePayment(
      AbstractPaymentAccessory abstractPaymentAccessory) {
    return newInstance(offlineConfigurationProvider.get(), abstractPaymentAccessory, workflowFactoryProvider.get(), profilerProvider.get(), completionNotifierProvider.get());
  }

  // The only way to create an instance, since the constructor is private.
  public static OfflineTransactionFactoryFactory create(
      Provider<OfflineConfiguration> offlineConfigurationProvider,
      Provider<PaymentWorkflowFactory> workflowFactoryProvider, Provider<Profiler> profilerProvider,
      Provider<CompletionNotifier> completionNotifierProvider) {
    return new OfflineTransactionFactoryFactory(offlineConfigurationProvider, workflowFactoryProvider, profilerProvider, completionNotifierProvider);
  }

  // Builds the check directly from resolved values, with no providers involved.
  public static OfflineWhitelistCheck newInstance(OfflineConfiguration offlineConfiguration,
      AbstractPaymentAccessory paymentAccessory, PaymentWorkflowFactory workflowFactory,
      Profiler profiler, CompletionNotifier completed) {
    return new OfflineWhitelistCheck(offlineConfiguration, paymentAccessory, workflowFactory, profiler, completed);
  }
}
