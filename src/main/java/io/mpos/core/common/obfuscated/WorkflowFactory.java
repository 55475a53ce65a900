/*
 * Supplies the StartableWorkflow for a transaction by letting WorkflowModule.selectWorkflow choose
 * among a charge selector, a gift card workflow and a refund selector. The three candidates are
 * passed as providers, so only the one chosen is ever built, while the transaction is resolved up
 * front. A null result from the module is turned into an exception rather than returned.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.transactions.DefaultTransaction;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class WorkflowFactory implements Factory<StartableWorkflow> {
  private final WorkflowModule workflowModule;

  /**
   * Kept as a Provider, not a value, so creating the charge selector is deferred to selectWorkflow
   * and skipped when another branch is chosen.
   */
  private final Provider<OfflineChargeWorkflowSelector> chargeWorkflowSelector;

  private final Provider<GiftCardTransactionWorkflow> giftCardWorkflow;

  private final Provider<RefundWorkflowSelector> refundWorkflowSelector;

  private final Provider<DefaultTransaction> transaction;

  public WorkflowFactory(WorkflowModule workflowModule,
      Provider<OfflineChargeWorkflowSelector> chargeWorkflowSelector,
      Provider<GiftCardTransactionWorkflow> giftCardWorkflow,
      Provider<RefundWorkflowSelector> refundWorkflowSelector,
      Provider<DefaultTransaction> transaction) {
    this.workflowModule = workflowModule;
    this.chargeWorkflowSelector = chargeWorkflowSelector;
    this.giftCardWorkflow = giftCardWorkflow;
    this.refundWorkflowSelector = refundWorkflowSelector;
    this.transaction = transaction;
  }

  @Override
  public StartableWorkflow get() {
    return createInstance();
  }

  public StartableWorkflow createInstance() {
    // Only transaction.get() runs here; the three workflow providers go to the module unresolved,
    // and workflowModule is held directly rather than through a provider.
    return newInstance(workflowModule, chargeWorkflowSelector, giftCardWorkflow, refundWorkflowSelector, transaction.get());
  }

  public static WorkflowFactory create(WorkflowModule workflowModule,
      Provider<OfflineChargeWorkflowSelector> chargeWorkflowSelector,
      Provider<GiftCardTransactionWorkflow> giftCardWorkflow,
      Provider<RefundWorkflowSelector> refundWorkflowSelector,
      Provider<DefaultTransaction> transaction) {
    return new WorkflowFactory(workflowModule, chargeWorkflowSelector, giftCardWorkflow, refundWorkflowSelector, transaction);
  }

  public static StartableWorkflow newInstance(WorkflowModule workflowModule,
      Provider<OfflineChargeWorkflowSelector> chargeWorkflowSelector,
      Provider<GiftCardTransactionWorkflow> giftCardWorkflow,
      Provider<RefundWorkflowSelector> refundWorkflowSelector,
      DefaultTransaction transaction) {
    // Dagger's checkNotNullFromProvides throws NullPointerException if selectWorkflow returns
    // null, so a missing workflow fails here instead of at the caller.
    return Preconditions.checkNotNullFromProvides(workflowModule.selectWorkflow(chargeWorkflowSelector, giftCardWorkflow, refundWorkflowSelector, transaction));
  }
}
