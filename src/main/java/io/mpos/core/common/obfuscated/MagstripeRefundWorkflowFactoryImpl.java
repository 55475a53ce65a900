/*
 * Adapts MagstripeRefundWorkflowProviders to the MagstripeRefundWorkflowFactory interface by
 * forwarding each create call. Callers supply only the wrapper provider; every other dependency
 * comes from injection.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@DaggerGenerated
public final class MagstripeRefundWorkflowFactoryImpl implements MagstripeRefundWorkflowFactory {
  private final MagstripeRefundWorkflowProviders magstripeRefundWorkflowProviders;

  MagstripeRefundWorkflowFactoryImpl(
      MagstripeRefundWorkflowProviders magstripeRefundWorkflowProviders) {
    this.magstripeRefundWorkflowProviders = magstripeRefundWorkflowProviders;
  }

  @Override
  public MagstripeRefundWorkflow create(MagstripeRefundWorkflow.MagstripeWrapperProvider wrapperProvider) {
    return magstripeRefundWorkflowProviders.create(wrapperProvider);
  }

  public static Provider<MagstripeRefundWorkflowFactory> create(
      MagstripeRefundWorkflowProviders magstripeRefundWorkflowProviders) {
    // InstanceFactory wraps this single factory object, so each get on the returned Provider
    // yields the same instance.
    return InstanceFactory.create(new MagstripeRefundWorkflowFactoryImpl(magstripeRefundWorkflowProviders));
  }
}
