/*
 * Dagger factory that gets a StartableWorkflowInteraction from
 * TransactionProviderModule.provideTransactionProcessor. The payment, gift card and refund
 * providers are forwarded unresolved, leaving it to the module whether and when each is built,
 * while the DefaultTransaction is resolved on every get. No scope is recorded, so each get asks
 * the module again.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.transactions.DefaultTransaction;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class StartableWorkflowInteractionFactory implements Factory<StartableWorkflowInteraction> {
  private final TransactionProviderModule module;

  /**
   * Supplies PaymentWorkflowSelector instances; the three Provider fields go to the module in the
   * order payment, gift card, refund.
   */
  private final Provider<PaymentWorkflowSelector> settingsProvider;

  private final Provider<GiftCardTransactionWorkflow> stateProvider;

  private final Provider<RefundWorkflowSelector> statusProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  private StartableWorkflowInteractionFactory(TransactionProviderModule module,
      Provider<PaymentWorkflowSelector> settingsProvider,
      Provider<GiftCardTransactionWorkflow> stateProvider,
      Provider<RefundWorkflowSelector> statusProvider,
      Provider<DefaultTransaction> transactionProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
    this.stateProvider = stateProvider;
    this.statusProvider = statusProvider;
    this.transactionProvider = transactionProvider;
  }

  @Override
  public StartableWorkflowInteraction get() {
    // Only transactionProvider is called here; the other three are passed as Provider objects.
    return provideStartableWorkflowInteraction(module, settingsProvider, stateProvider, statusProvider, transactionProvider.get());
  }

  public static StartableWorkflowInteractionFactory create(TransactionProviderModule module,
      Provider<PaymentWorkflowSelector> settingsProvider,
      Provider<GiftCardTransactionWorkflow> stateProvider,
      Provider<RefundWorkflowSelector> statusProvider,
      Provider<DefaultTransaction> transactionProvider) {
    return new StartableWorkflowInteractionFactory(module, settingsProvider, stateProvider, statusProvider, transactionProvider);
  }

  /**
   * Accepts javax.inject.Provider parameters; get can pass the dagger.internal.Provider fields
   * because that type is a subtype of javax.inject.Provider.
   */
  public static StartableWorkflowInteraction provideStartableWorkflowInteraction(
      TransactionProviderModule instance, javax.inject.Provider<PaymentWorkflowSelector> settingsProvider,
      javax.inject.Provider<GiftCardTransactionWorkflow> stateProvider,
      javax.inject.Provider<RefundWorkflowSelector> statusProvider, DefaultTransaction transaction) {
    // checkNotNullFromProvides throws if the module returns null, so callers never receive a null
    // interaction.
    return Preconditions.checkNotNullFromProvides(instance.provideTransactionProcessor(settingsProvider, stateProvider, statusProvider, transaction));
  }
}
