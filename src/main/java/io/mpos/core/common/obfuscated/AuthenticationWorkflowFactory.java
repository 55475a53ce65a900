/*
 * Builds AuthenticationWorkflow objects from two per-call arguments, the operations and the
 * accessory, plus a ProcessingWorkflowFactory and a Profiler read from providers.
 * AuthenticationWorkflowCreator calls createWorkflow, while newInstance offers construction with
 * all values given directly.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AuthenticationWorkflowFactory {
  private final Provider<ProcessingWorkflowFactory> processingWorkflowFactory;

  private final Provider<Profiler> profiler;

  public AuthenticationWorkflowFactory(Provider<ProcessingWorkflowFactory> processingWorkflowFactory,
      Provider<Profiler> profiler) {
    this.processingWorkflowFactory = processingWorkflowFactory;
    this.profiler = profiler;
  }

  /**
   * Resolves both providers on every call and returns a new, not yet started workflow.
   */
  public AuthenticationWorkflow createWorkflow(AccessoryOperations accessoryOperations,
      AbstractPaymentAccessory accessory) {
    return newInstance(accessoryOperations, accessory, processingWorkflowFactory.get(), profiler.get());
  }

  public static AuthenticationWorkflowFactory create(
      Provider<ProcessingWorkflowFactory> processingWorkflowFactoryProvider,
      Provider<Profiler> profilerProvider) {
    return new AuthenticationWorkflowFactory(processingWorkflowFactoryProvider, profilerProvider);
  }

  /**
   * Arguments are forwarded in the AuthenticationWorkflow constructor order: operations,
   * accessory, workflow factory, profiler.
   */
  public static AuthenticationWorkflow newInstance(AccessoryOperations accessoryOperations,
      AbstractPaymentAccessory accessory, ProcessingWorkflowFactory processingWorkflowFactory,
      Profiler profiler) {
    return new AuthenticationWorkflow(accessoryOperations, accessory, processingWorkflowFactory, profiler);
  }
}
