/*
 * Fills the two injectable fields of a DefaultProvider from the providers passed in. The instance
 * keeps one Provider per field; injectMembers asks each one for a value and hands it to the
 * matching static setter. Each setter writes the field directly, so both fields must be reachable
 * from this package. The static setters can also be called on their own to set a single field.
 */
package io.mpos.shared.provider;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import io.mpos.core.workflow.WorkflowFactory;
import io.mpos.shared.provider.di.TransactionComponent;

import javax.inject.Provider;

public final class DefaultProvider_MembersInjector implements MembersInjector<DefaultProvider> {
  private final Provider<TransactionComponent.Builder> transactionComponentBuilderProvider;

  private final Provider<WorkflowFactory> mWorkflowFactoryProvider;

  public DefaultProvider_MembersInjector(
      Provider<TransactionComponent.Builder> transactionComponentBuilderProvider,
      Provider<WorkflowFactory> mWorkflowFactoryProvider) {
    this.transactionComponentBuilderProvider = transactionComponentBuilderProvider;
    this.mWorkflowFactoryProvider = mWorkflowFactoryProvider;
  }

  public static MembersInjector<DefaultProvider> create(
      Provider<TransactionComponent.Builder> transactionComponentBuilderProvider,
      Provider<WorkflowFactory> mWorkflowFactoryProvider) {
    return new DefaultProvider_MembersInjector(transactionComponentBuilderProvider, mWorkflowFactoryProvider);
  }

  /**
   * Calls get() on each provider every time it runs, so whether the same builder or factory object
   * is reused depends on how the provider is scoped. The builder is set before the workflow
   * factory.
   */
  @Override
  public void injectMembers(DefaultProvider instance) {
    injectTransactionComponentBuilder(instance, transactionComponentBuilderProvider.get());
    injectMWorkflowFactory(instance, mWorkflowFactoryProvider.get());
  }

  @InjectedFieldSignature("io.mpos.shared.provider.DefaultProvider.transactionComponentBuilder")
  public static void injectTransactionComponentBuilder(DefaultProvider instance,
      TransactionComponent.Builder transactionComponentBuilder) {
    instance.transactionComponentBuilder = transactionComponentBuilder;
  }

  @InjectedFieldSignature("io.mpos.shared.provider.DefaultProvider.mWorkflowFactory")
  public static void injectMWorkflowFactory(DefaultProvider instance, WorkflowFactory mWorkflowFactory) {
    instance.mWorkflowFactory = mWorkflowFactory;
  }
}
