/*
 * Adapts WorkflowCreatorFactory to the AccessoryUpdateCheckWorkflowFactory interface by forwarding
 * each create call to createWorkflow.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

@DaggerGenerated
public final class WorkflowCreatorImpl implements AccessoryUpdateCheckWorkflowFactory {
  private final WorkflowCreatorFactory creatorFactory;

  /**
   * Package-private; outside code obtains the adapter through the static create.
   */
  WorkflowCreatorImpl(WorkflowCreatorFactory creatorFactory) {
    this.creatorFactory = creatorFactory;
  }

  @Override
  public AccessoryUpdateCheckWorkflow create(AbstractMockProvider mockProvider,
      AbstractPaymentAccessory accessory) {
    return creatorFactory.createWorkflow(mockProvider, accessory);
  }

  /**
   * Wraps one adapter in an InstanceFactory, so every get on the returned provider yields that
   * same adapter object.
   */
  public static Provider<AccessoryUpdateCheckWorkflowFactory> create(WorkflowCreatorFactory creatorFactory) {
    return InstanceFactory.create(new WorkflowCreatorImpl(creatorFactory));
  }
}
