/*
 * Answers the payment workflow's selection prompts. Application, credit/debit and account
 * selection store their listener and raise a transaction action through the accessory's workflow
 * interaction; continueWithAction later receives the response and routes it to the stored
 * listener. DCC and surcharge requests go through the workflow only when the transaction amount
 * equals the matching DefaultMockConfiguration amount; otherwise the configured behavior answers
 * them at once. The DCC and surcharge paths share the transaction field, so the later of the two
 * requests decides which transaction a response reports.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.mock.DefaultMockConfiguration;
import io.mpos.mock.MockConfiguration;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionDccSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionSurchargeSelectionListener;
import io.mpos.shared.accessories.modules.listener.SurchargeSelectionRequestListener;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionApplicationSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionDccSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionInteracAccountSelectionResponse;
import io.mpos.shared.transactions.actionsupport.DefaultApplicationSelectionTransactionActionSupport;
import io.mpos.shared.transactions.actionsupport.DefaultDccSelectionTransactionActionSupport;
import io.mpos.shared.transactions.actionsupport.DefaultSurchargeSelectionTransactionActionSupport;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;

public class MockInteractionModule extends AbstractInteractionModule {

    /**
     * The listeners below are held until the matching response reaches continueWithAction, and
     * each handler skips the report while its listener is still null.
     */
    InteractionApplicationSelectionListener applicationSelectionListener;

    InteractionCreditDebitSelectionListener creditDebitSelectionListener;

    InteractionCheckingSavingsSelectionListener checkingSavingsSelectionListener;

    InteractionDccSelectionListener dccSelectionListener;

    List<ApplicationInformation> applications;

    MockConfiguration configuration;

    /**
     * Set only when a DCC or surcharge request takes the workflow path; continueWithAction reads
     * its amount to choose the reply.
     */
    private BaseTransaction transaction;

    public MockInteractionModule(MockConfiguration configuration, PaymentAccessory accessory) {
        super(accessory);
        this.configuration = configuration;
    }

    private DccSelectionRequestListener dccRequestListener;

    private SurchargeSelectionRequestListener surchargeRequestListener;

    InteractionSurchargeSelectionListener surchargeSelectionListener;

    @Override
    public void requestConfirmation(InteractionConfirmationListener interactionConfirmationListener) {
        // Confirmation is granted synchronously with YES, without consulting the configuration or
        // the workflow.
        interactionConfirmationListener.success(mAccessory, InteractionResult.YES);
    }

    @Override
    public void requestApplicationSelection(List<ApplicationInformation> applications, String[] options, InteractionApplicationSelectionListener listener) {
        applicationSelectionListener = listener;
        // The full list is kept so the success report can pass it back together with the chosen
        // application.
        this.applications = applications;

        DefaultApplicationSelectionTransactionActionSupport support =
                new DefaultApplicationSelectionTransactionActionSupport(applications, options);
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.APPLICATION_SELECTION, support);
    }

    @Override
    public void requestCreditDebitSelection(InteractionCreditDebitSelectionListener listener) {
        creditDebitSelectionListener = listener;
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.CREDIT_DEBIT_SELECTION, null);
    }

    @Override
    public void requestAccountSelection(InteractionCheckingSavingsSelectionListener listener) {
        checkingSavingsSelectionListener = listener;

        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.ACCOUNT_SELECTION, null);
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
        // Each cast assumes the response type that belongs to its action, and actions not listed
        // here go to the superclass.
        switch (action) {
            case APPLICATION_SELECTION:
                handleApplicationSelection((TransactionActionApplicationSelectionResponse) response);
                break;
            case CREDIT_DEBIT_SELECTION:
                handleCreditDebitSelection((TransactionActionCreditDebitSelectionResponse) response);
                break;
            case DCC_SELECTION:
                TransactionActionDccSelectionResponse dccResponse = (TransactionActionDccSelectionResponse) response;
                // This relies on the transaction stored by the last request that took the workflow
                // path. An amount equal to AMOUNT_APPLY_DCC means requestDccSelection raised this
                // action and dccRequestListener is waiting; any other amount reports to
                // dccSelectionListener instead.
                if (transaction.getAmount().equals(DefaultMockConfiguration.AMOUNT_APPLY_DCC)) {
                    respondToDccRequest(dccResponse);
                } else {
                    reportDccSelection(dccResponse);
                }
                break;
            case SURCHARGE_SELECTION:
                // The surcharge response itself is not inspected: the amount alone decides between
                // completing the stored request listener and reporting to
                // surchargeSelectionListener.
                if (transaction.getAmount().equals(DefaultMockConfiguration.AMOUNT_APPLY_SURCHARGE)) {
                    notifySurchargeApplied();
                } else {
                    notifySurchargeSkipped();
                }
                break;
            case ACCOUNT_SELECTION:
                handleAccountSelection((TransactionActionInteracAccountSelectionResponse) response);
                break;
            default:
                super.continueWithAction(action, response);
        }
    }

    @Override
    public void requestDccSelection(final BaseTransaction transaction, DccSelectionRequestListener listener) {
        // Checking the listener before the amount lets both paths below call it without further
        // checks.
        if (listener == null) {
            throw new IllegalArgumentException("DCC selection request listener cannot be null");
        }

        // Example: for the DCC amount the listener is parked and answered later by
        // respondToDccRequest. For any other amount with behavior CONVERTED_SELECTED,
        // convertedSelected fires before this method returns.
        if (transaction.getAmount().equals(DefaultMockConfiguration.AMOUNT_APPLY_DCC)) {
            this.transaction = transaction;
            dccRequestListener = listener;
            DefaultDccSelectionTransactionActionSupport support = new DefaultDccSelectionTransactionActionSupport(transaction);
            mAccessory.getWorkflowInteraction().requestAction(TransactionAction.DCC_SELECTION, support);
        } else {
            MockConfiguration.DccSelectionBehavior dccSelectionBehavior = configuration.getDccSelectionBehavior();
            // An unset behavior falls back to the original currency, as does any value the switch
            // does not list.
            if (dccSelectionBehavior == null) {
                listener.originalSelected(transaction);
                return;
            }
            switch (dccSelectionBehavior) {
                case ORIGINAL_SELECTED:
                    listener.originalSelected(transaction);
                    break;
                case CONVERTED_SELECTED:
                    listener.convertedSelected(transaction);
                    break;
                case ABORTED:
                    listener.aborted(transaction);
                    break;
                default:
                    listener.originalSelected(transaction);
            }
        }
    }

    @Override
    public void requestSurchargeSelection(final BaseTransaction transaction, SurchargeSelectionRequestListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Surcharge selection request listener cannot be null");
        }

        if (transaction.getAmount().equals(DefaultMockConfiguration.AMOUNT_APPLY_SURCHARGE)) {
            this.transaction = transaction;
            surchargeRequestListener = listener;
            DefaultSurchargeSelectionTransactionActionSupport support = new DefaultSurchargeSelectionTransactionActionSupport(transaction);
            mAccessory.getWorkflowInteraction().requestAction(TransactionAction.SURCHARGE_SELECTION, support);
        } else {
            MockConfiguration.SurchargeSelectionBehavior surchargeSelectionBehavior = configuration.getSurchargeSelectionBehavior();
            // An unset behavior counts as selected, and any value other than SELECTED aborts.
            if (surchargeSelectionBehavior == null) {
                listener.success(transaction);
                return;
            }
            if (surchargeSelectionBehavior == MockConfiguration.SurchargeSelectionBehavior.SELECTED) {
                listener.success(transaction);
            } else {
                listener.aborted(transaction);
            }
        }
    }

    private void respondToDccRequest(TransactionActionDccSelectionResponse response) {
        if (dccRequestListener != null) {
            // Only ORIGINAL and CONVERTED produce a callback; any other selection leaves the
            // request listener unanswered.
            switch (response.getSelected()) {
                case ORIGINAL:
                    dccRequestListener.originalSelected(transaction);
                    break;
                case CONVERTED:
                    dccRequestListener.convertedSelected(transaction);
                    break;
            }
        }
    }

    private void handleApplicationSelection(TransactionActionApplicationSelectionResponse response) {
        if (applicationSelectionListener != null) {
            applicationSelectionListener.success(mAccessory, applications, response.getApplicationInformation());
        }
    }

    private void handleCreditDebitSelection(TransactionActionCreditDebitSelectionResponse response) {
        if (creditDebitSelectionListener != null) {
            creditDebitSelectionListener.success(mAccessory, response.getType());
        }
    }

    private void handleAccountSelection(TransactionActionInteracAccountSelectionResponse response) {
        if (checkingSavingsSelectionListener != null) {
            checkingSavingsSelectionListener.success(response.getSelectedInteracAccountType());
        }
    }

    private void reportDccSelection(TransactionActionDccSelectionResponse response) {
        if (dccSelectionListener != null) {
            dccSelectionListener.success(mAccessory, response.getSelected());
        }
    }

    /**
     * Completes the request made through requestSurchargeSelection with the stored transaction.
     */
    private void notifySurchargeApplied() {
        if (surchargeRequestListener != null) {
            surchargeRequestListener.success(transaction);
        }
    }

    /**
     * Reports to the interaction listener with the accessory only, no transaction.
     */
    private void notifySurchargeSkipped() {
        if (surchargeSelectionListener != null) {
            surchargeSelectionListener.success(mAccessory);
        }
    }
}
