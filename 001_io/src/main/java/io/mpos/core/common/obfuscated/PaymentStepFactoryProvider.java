package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.helper.Profiler;

import javax.inject.Provider;

/**
 * Builds AccessoryInfoWorkflow from the caller's accessory plus the injected workflow factory and
 * profiler.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentStepFactoryProvider {
  private final Provider<ProcessingWorkflowFactory> processingWorkflowFactory;

  private final Provider<Profiler> profiler;

  public PaymentStepFactoryProvider(Provider<ProcessingWorkflowFactory> processingWorkflowFactory,
      Provider<Profiler> profiler) {
    this.processingWorkflowFactory = processingWorkflowFactory;
    this.profiler = profiler;
  }

  public AccessoryInfoWorkflow createWorkflow(PaymentAccessory accessory) {
    return newInstance(accessory, processingWorkflowFactory.get(), profiler.get());
  }

  public static PaymentStepFactoryProvider create(
      Provider<ProcessingWorkflowFactory> processingWorkflowFactoryProvider,
      Provider<Profiler> profilerProvider) {
    return new PaymentStepFactoryProvider(processingWorkflowFactoryProvider, profilerProvider);
  }

  public static AccessoryInfoWorkflow newInstance(PaymentAccessory accessory,
      ProcessingWorkflowFactory processingWorkflowFactory, Profiler profiler) {
    return new AccessoryInfoWorkflow(accessory, processingWorkflowFactory, profiler);
  }
}
