/*
 * Provides a StartableWorkflow to a Dagger graph by delegating to
 * WorkflowModule.providePaymentWorkflow. get() resolves only the transaction and passes the
 * charge, gift-card and refund providers on unresolved, so the module decides which of them to
 * call. create builds the factory from the module and four providers. The static
 * providePaymentWorkflow can be called without a factory instance.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.GiftCardTransactionWorkflow;
import io.mpos.core.common.obfuscated.OfflineChargeWorkflowSelector;
import io.mpos.core.common.obfuscated.RefundWorkflowSelector;
import io.mpos.core.common.obfuscated.StartableWorkflow;
import io.mpos.shared.transactions.DefaultTransaction;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class WorkflowModule_ProvidePaymentWorkflowFactory implements Factory<StartableWorkflow> {
  /**
   * Module instance whose providePaymentWorkflow method builds the workflow that get() returns.
   */
  private final WorkflowModule module;

  private final Provider<OfflineChargeWorkflowSelector> paymentWorkflowForChargeProvider;

  private final Provider<GiftCardTransactionWorkflow> giftCardTransactionWorkflowProvider;

  private final Provider<RefundWorkflowSelector> paymentWorkflowForRefundProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  public WorkflowModule_ProvidePaymentWorkflowFactory(
      WorkflowModule module,
      Provider<OfflineChargeWorkflowSelector> paymentWorkflowForChargeProvider,
      Provider<GiftCardTransactionWorkflow> giftCardTransactionWorkflowProvider,
      Provider<RefundWorkflowSelector> paymentWorkflowForRefundProvider,
      Provider<DefaultTransaction> transactionProvider) {
    this.module = module;
    this.paymentWorkflowForChargeProvider = paymentWorkflowForChargeProvider;
    this.giftCardTransactionWorkflowProvider = giftCardTransactionWorkflowProvider;
    this.paymentWorkflowForRefundProvider = paymentWorkflowForRefundProvider;
    this.transactionProvider = transactionProvider;
  }

  @Override
  public StartableWorkflow get() {
    // Each get() calls transactionProvider.get() and the module method again, so whether callers
    // share one transaction or workflow depends on those providers and the module.
    return providePaymentWorkflow(module, paymentWorkflowForChargeProvider, giftCardTransactionWorkflowProvider, paymentWorkflowForRefundProvider, transactionProvider.get());
  }

  public static WorkflowModule_ProvidePaymentWorkflowFactory create(WorkflowModule module,
      Provider<OfflineChargeWorkflowSelector> paymentWorkflowForChargeProvider,
      Provider<GiftCardTransactionWorkflow> giftCardTransactionWorkflowProvider,
      Provider<RefundWorkflowSelector> paymentWorkflowForRefundProvider,
      Provider<DefaultTransaction> transactionProvider) {
    return new WorkflowModule_ProvidePaymentWorkflowFactory(module, paymentWorkflowForChargeProvider, giftCardTransactionWorkflowProvider, paymentWorkflowForRefundProvider, transactionProvider);
  }

  public static StartableWorkflow providePaymentWorkflow(WorkflowModule instance,
      Provider<OfflineChargeWorkflowSelector> paymentWorkflowForCharge,
      Provider<GiftCardTransactionWorkflow> giftCardTransactionWorkflow,
      Provider<RefundWorkflowSelector> paymentWorkflowForRefund,
      DefaultTransaction transaction) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so this
    // method and get() never return null.
    return Preconditions.checkNotNullFromProvides(instance.providePaymentWorkflow(paymentWorkflowForCharge, giftCardTransactionWorkflow, paymentWorkflowForRefund, transaction));
  }
}
