/*
 * Picks one concrete charge workflow while it is being constructed and forwards every
 * StartableWorkflow call to it unchanged. The choice depends on the transaction's payment-details
 * source, its mode, and two processing options. Each branch calls get() on at most one provider or
 * calls the shared factory, so only the chosen workflow is created. An unsupported source makes
 * construction itself throw.
 */
package io.mpos.core.common.obfuscated

import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory
import io.mpos.transactions.TransactionAction
import io.mpos.transactions.TransactionMode
import io.mpos.transactions.actionresponse.TransactionActionResponse
import io.mpos.transactions.actionsupport.TransactionActionSupport
import java.util.EnumSet
import javax.inject.Inject
import javax.inject.Provider

class OfflineChargeWorkflowSelector @Inject constructor(configuration: Configuration,
                                                                 transaction: DefaultTransaction,
                                                                 paymentOfflineIccChargeWorkflow: Provider<PaymentOfflineIccChargeWorkflow>,
                                                                 paymentChargeRefundWorkflowFactory: PaymentChargeRefundWorkflowFactory,
                                                                 paymentUsMagstripeChargeWorkflow: Provider<PaymentUsMagstripeChargeWorkflow>,
                                                                 paymentMagstripeChargeWorkflow: Provider<PaymentMagstripeChargeWorkflow>,
                                                                 paymentMotoWorkflow: Provider<PaymentMotoWorkflow>
): StartableWorkflow {

    /**
     * The choice is made once. Later changes to the transaction or configuration do not switch the
     * delegate.
     */
    private val workflow = createWorkflow(configuration, transaction, paymentOfflineIccChargeWorkflow, paymentChargeRefundWorkflowFactory, paymentUsMagstripeChargeWorkflow, paymentMagstripeChargeWorkflow, paymentMotoWorkflow)

    /**
     * The listener, null included, goes straight to the chosen workflow. This holds for all the
     * overrides below.
     */
    override fun start(listener: OfflineTransactionListener?) {
        workflow.start(listener)
    }

    override fun abort(cbAborted: WorkflowCallback?) {
        workflow.abort(cbAborted)
    }

    override fun abortAsResultOfAccessoryDisconnect() {
        workflow.abortAsResultOfAccessoryDisconnect()
    }

    override fun canBeAborted(): Boolean {
        return workflow.canBeAborted()
    }

    override fun continueWithAction(actionType: TransactionAction?, actionResponse: TransactionActionResponse?) {
        workflow.continueWithAction(actionType, actionResponse)
    }

    override fun requestAction(actionType: TransactionAction?, actionSupport: TransactionActionSupport?) {
        workflow.requestAction(actionType, actionSupport)
    }

    /**
     * The providers are typed Provider<*>, so each result is cast. A provider yielding something
     * that is not a StartableWorkflow fails with ClassCastException during construction.
     */
    @Suppress("COMPLEXITY_TOO_HIGH")
    private fun createWorkflow(configuration: Configuration,
                               transaction: DefaultTransaction,
                               offlineIccChargeWorkflow: Provider<*>,
                               chargeRefundWorkflowFactory: PaymentChargeRefundWorkflowFactory,
                               usMagstripeChargeWorkflow: Provider<*>,
                               magstripeChargeWorkflow: Provider<*>,
                               motoWorkflow: Provider<*>
    ): StartableWorkflow {
        // Quick Chip is read here but only reaches the factory-built workflows for online ICC and
        // contactless. The offline, magstripe and manual branches ignore it.
        val isQuickChipEnabled = configuration.processingOptionsContainer.accessoryBehaviors.contains(ProcessingOptions.Behavior.QUICK_CHIP)
        // Decides only between the two magstripe workflows.
        val isUSMagstripeEnabled = configuration.processingOptionsContainer.isUSMagstripeEnabled
        return when (transaction.paymentDetails.source) {
            PaymentDetailsSource.ICC -> {
                // Offline ICC has its own workflow. Any other mode goes through the factory with
                // ICC as the only active interface.
                if (transaction.mode == TransactionMode.OFFLINE) {
                    offlineIccChargeWorkflow.get() as StartableWorkflow
                } else {
                    chargeRefundWorkflowFactory.create(
                            EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC),
                            isQuickChipEnabled
                    )
                }
            }
            // A fallback swipe is routed exactly like a normal swipe.
            PaymentDetailsSource.MAGNETIC_STRIPE, PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK -> {
                if (isUSMagstripeEnabled) {
                    usMagstripeChargeWorkflow.get() as StartableWorkflow
                } else {
                    magstripeChargeWorkflow.get() as StartableWorkflow
                }
            }
            // Both contactless sources enable all three interfaces. For example, NFC_MAGSTRIPE
            // with Quick Chip on leads to create({NFC, ICC, MAGSTRIPE}, true).
            PaymentDetailsSource.NFC_ICC, PaymentDetailsSource.NFC_MAGSTRIPE -> {
                chargeRefundWorkflowFactory.create(
                        EnumSet.of(
                                AbstractCardProcessingModule.ActiveInterface.NFC,
                                AbstractCardProcessingModule.ActiveInterface.ICC,
                                AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE
                        ),
                        isQuickChipEnabled
                )
            }
            // Manual entry always uses the MOTO workflow, whatever the mode or options.
            PaymentDetailsSource.MANUAL -> {
                motoWorkflow.get() as StartableWorkflow
            }
            else -> {
                // error() throws IllegalStateException naming the source. It is not caught here,
                // so it escapes the constructor and the injection that called it.
                error("Can't initialized the workflow based on source ${transaction.paymentDetails.source}")
            }
        }
    }

}
