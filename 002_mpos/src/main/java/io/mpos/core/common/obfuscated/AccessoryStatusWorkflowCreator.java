package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.helper.Profiler;

/**
 * Unscoped. Each createStatusWorkflow call builds a new AccessoryStatusWorkflow and resolves the
 * fragment factory and profiler Providers again.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AccessoryStatusWorkflowCreator {
  private final Provider<PaymentWorkflowFactory> fragmentFactoryProvider;

  private final Provider<Profiler> profilerProvider;

  private AccessoryStatusWorkflowCreator(Provider<PaymentWorkflowFactory> fragmentFactoryProvider,
      Provider<Profiler> profilerProvider) {
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.profilerProvider = profilerProvider;
  }

  public AccessoryStatusWorkflow createStatusWorkflow(PaymentAccessory paymentAccessory) {
    return newInstance(paymentAccessory, fragmentFactoryProvider.get(), profilerProvider.get());
  }

  public static AccessoryStatusWorkflowCreator create(
      Provider<PaymentWorkflowFactory> fragmentFactoryProvider,
      Provider<Profiler> profilerProvider) {
    return new AccessoryStatusWorkflowCreator(fragmentFactoryProvider, profilerProvider);
  }

  /**
   * Argument order mirrors the AccessoryStatusWorkflow constructor: accessory, then fragment
   * factory, then profiler.
   */
  public static AccessoryStatusWorkflow newInstance(PaymentAccessory paymentAccessory,
      PaymentWorkflowFactory fragmentFactory, Profiler profiler) {
    return new AccessoryStatusWorkflow(paymentAccessory, fragmentFactory, profiler);
  }
}
