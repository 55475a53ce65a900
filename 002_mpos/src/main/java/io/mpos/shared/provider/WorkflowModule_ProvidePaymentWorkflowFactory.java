/*
 * A Dagger factory that supplies a StartableWorkflowInteraction by delegating to
 * WorkflowModule.providePaymentWorkflow. It holds the module plus providers for the charge
 * workflow selector, the gift card workflow, the refund workflow selector and the transaction. On
 * each get(), only the transaction is resolved eagerly. The three workflow providers are passed
 * through unresolved, so the module decides when to call get() on them. A null result from the
 * module is turned into an exception rather than being returned.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.GiftCardTransactionWorkflow;
import io.mpos.core.common.obfuscated.PaymentWorkflowSelector;
import io.mpos.core.common.obfuscated.RefundWorkflowSelector;
import io.mpos.core.common.obfuscated.StartableWorkflowInteraction;
import io.mpos.shared.transactions.DefaultTransaction;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class WorkflowModule_ProvidePaymentWorkflowFactory implements Factory<StartableWorkflowInteraction> {
  private final WorkflowModule module;

  private final Provider<PaymentWorkflowSelector> paymentWorkflowForChargeProvider;

  private final Provider<GiftCardTransactionWorkflow> giftCardTransactionWorkflowProvider;

  private final Provider<RefundWorkflowSelector> paymentWorkflowForRefundProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  /**
   * The constructor is private, so instances come only from create.
   */
  private WorkflowModule_ProvidePaymentWorkflowFactory(WorkflowModule module, Provider<PaymentWorkflowSelector> paymentWorkflowForChargeProvider, Provider<GiftCardTransactionWorkflow> giftCardTransactionWorkflowProvider, Provider<RefundWorkflowSelector> paymentWorkflowForRefundProvider, Provider<DefaultTransaction> transactionProvider) {
    this.module = module;
    this.paymentWorkflowForChargeProvider = paymentWorkflowForChargeProvider;
    this.giftCardTransactionWorkflowProvider = giftCardTransactionWorkflowProvider;
    this.paymentWorkflowForRefundProvider = paymentWorkflowForRefundProvider;
    this.transactionProvider = transactionProvider;
  }

  @Override
  public StartableWorkflowInteraction get() {
    // The transaction provider is queried on every get() call, and this factory caches nothing.
    // How many transactions or workflows exist is decided by the providers and the module.
    return providePaymentWorkflow(module, paymentWorkflowForChargeProvider, giftCardTransactionWorkflowProvider, paymentWorkflowForRefundProvider, transactionProvider.get());
  }

  /**
   * Only stores the given module and providers. Nothing is resolved until get() is called.
   */
  public static WorkflowModule_ProvidePaymentWorkflowFactory create(WorkflowModule module, Provider<PaymentWorkflowSelector> paymentWorkflowForChargeProvider, Provider<GiftCardTransactionWorkflow> giftCardTransactionWorkflowProvider, Provider<RefundWorkflowSelector> paymentWorkflowForRefundProvider, Provider<DefaultTransaction> transactionProvider) {
    return new WorkflowModule_ProvidePaymentWorkflowFactory(module, paymentWorkflowForChargeProvider, giftCardTransactionWorkflowProvider, paymentWorkflowForRefundProvider, transactionProvider);
  }

  /**
   * The dagger.internal.Provider fields are accepted here as javax.inject.Provider parameters.
   * This static form lets callers supply the dependencies directly without building a factory.
   */
  public static StartableWorkflowInteraction providePaymentWorkflow(WorkflowModule instance, javax.inject.Provider<PaymentWorkflowSelector> paymentWorkflowForCharge, javax.inject.Provider<GiftCardTransactionWorkflow> giftCardTransactionWorkflow, javax.inject.Provider<RefundWorkflowSelector> paymentWorkflowForRefund, DefaultTransaction transaction) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null. A
    // workflow is therefore never null when it reaches the code that injects it.
    return Preconditions.checkNotNullFromProvides(instance.providePaymentWorkflow(paymentWorkflowForCharge, giftCardTransactionWorkflow, paymentWorkflowForRefund, transaction));
  }
}
