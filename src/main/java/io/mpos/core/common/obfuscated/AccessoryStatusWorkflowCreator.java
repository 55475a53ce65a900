/*
 * Builds an AccessoryInfoWorkflow for a given payment accessory, taking a
 * ProcessingWorkflowFactory and a Profiler from injected Providers at the moment of each request.
 * The static create method stores the two Providers in a new creator. createStatusWorkflow then
 * passes the accessory and the freshly obtained dependencies to the static newInstance, which
 * calls the workflow constructor directly.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.helper.Profiler;

import javax.inject.Provider;

/**
 * Unscoped. Each createStatusWorkflow call builds a new AccessoryInfoWorkflow and resolves the
 * fragment factory and profiler Providers again.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AccessoryStatusWorkflowCreator {
  private final Provider<ProcessingWorkflowFactory> fragmentFactoryProvider;

  private final Provider<Profiler> profilerProvider;

  /**
   * The constructor is private, so instances come only from the static create method.
   */
  private AccessoryStatusWorkflowCreator(Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<Profiler> profilerProvider) {
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.profilerProvider = profilerProvider;
  }

  public AccessoryInfoWorkflow createStatusWorkflow(PaymentAccessory paymentAccessory) {
    return newInstance(paymentAccessory, fragmentFactoryProvider.get(), profilerProvider.get());
  }

  /**
   * Nothing is resolved here. The Providers are stored as given and are first asked for values
   * when createStatusWorkflow runs.
   */
  public static AccessoryStatusWorkflowCreator create(
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<Profiler> profilerProvider) {
    return new AccessoryStatusWorkflowCreator(fragmentFactoryProvider, profilerProvider);
  }

  /**
   * Argument order mirrors the AccessoryInfoWorkflow constructor: accessory, then fragment
   * factory, then profiler.
   */
  public static AccessoryInfoWorkflow newInstance(PaymentAccessory paymentAccessory,
      ProcessingWorkflowFactory fragmentFactory, Profiler profiler) {
    return new AccessoryInfoWorkflow(paymentAccessory, fragmentFactory, profiler);
  }
}
