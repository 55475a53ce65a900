/*
 * Implements PaymentFlowFactory by forwarding each request to AuthenticationWorkflowFactory, which
 * builds a new AuthenticationWorkflow from the given operations and accessory.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import javax.inject.Provider;

@DaggerGenerated
public final class AuthenticationWorkflowCreator implements PaymentFlowFactory {
  private final AuthenticationWorkflowFactory factory;

  AuthenticationWorkflowCreator(AuthenticationWorkflowFactory factory) {
    this.factory = factory;
  }

  @Override
  public AuthenticationWorkflow createWorkflow(AccessoryOperations accessoryOperations, AbstractPaymentAccessory accessory) {
    return factory.createWorkflow(accessoryOperations, accessory);
  }

  /**
   * InstanceFactory makes every get() on the returned provider yield this single adapter.
   */
  public static Provider<PaymentFlowFactory> create(AuthenticationWorkflowFactory factory) {
    return InstanceFactory.create(new AuthenticationWorkflowCreator(factory));
  }
}
