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
  private final Provider<ProcessingWorkflowFactory> fragmentFactoryProvider;

  private final Provider<Profiler> profilerProvider;

  public PaymentStepFactoryProvider(Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<Profiler> profilerProvider) {
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.profilerProvider = profilerProvider;
  }

  public AccessoryInfoWorkflow get(PaymentAccessory accessory) {
    return newInstance(accessory, fragmentFactoryProvider.get(), profilerProvider.get());
  }

  public static PaymentStepFactoryProvider create(
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<Profiler> profilerProvider) {
    return new PaymentStepFactoryProvider(fragmentFactoryProvider, profilerProvider);
  }

  public static AccessoryInfoWorkflow newInstance(PaymentAccessory accessory,
      ProcessingWorkflowFactory fragmentFactory, Profiler profiler) {
    return new AccessoryInfoWorkflow(accessory, fragmentFactory, profiler);
  }
}
