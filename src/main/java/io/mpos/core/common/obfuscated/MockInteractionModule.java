/*
 * Answers a payment accessory's interaction requests without a terminal UI. Confirmation and DCC
 * choice are settled at once on the caller's thread. Application, credit/debit and account
 * selection store the listener, raise a transaction action on the accessory's workflow
 * interaction, and wait. When the answer comes, continueWithAction routes the response to the
 * handler for that action, which calls the stored listener. Each request overwrites the listener
 * of its kind, so only the latest pending request of that kind gets an answer.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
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
import io.mpos.shared.transactions.actionresponse.TransactionActionApplicationSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionDccSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionInteracAccountSelectionResponse;
import io.mpos.shared.transactions.actionsupport.DefaultApplicationSelectionTransactionActionSupport;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;

/**
 * Mock interaction module. Confirmation is always YES and DCC is answered from the configuration.
 * Application, credit/debit and account selection are raised as workflow transaction actions and
 * answered through continueWithAction.
 */
public class MockInteractionModule extends AbstractInteractionModule {
    /**
     * Set by the matching request method and read when continueWithAction delivers the response.
     * While a listener is null, responses of its kind are dropped.
     */
    InteractionApplicationSelectionListener applicationSelectionListener;
    InteractionCreditDebitSelectionListener creditDebitSelectionListener;
    InteractionCheckingSavingsSelectionListener checkingSavingsSelectionListener;
    InteractionDccSelectionListener dccSelectionListener;
    /**
     * The offered applications are kept so the success callback can pass the whole list together
     * with the selected one.
     */
    List<ApplicationInformation> applications;
    MockConfiguration configuration;

    /**
     * mAccessory, used throughout, is inherited from AbstractInteractionModule.
     */
    public MockInteractionModule(MockConfiguration configuration, PaymentAccessory accessory) {
        super(accessory);
        this.configuration = configuration;
    }

    @Override
    public void requestConfirmation(InteractionConfirmationListener listener) {
        // Synchronous and unconditional; the configuration is not consulted.
        listener.success(mAccessory, InteractionResult.YES);
    }

    @Override
    public void requestApplicationSelection(List<ApplicationInformation> applicationList, String[] supportedTransactionTypes, InteractionApplicationSelectionListener listener) {
        // The listener is stored before the action is raised, so an answer delivered from within
        // requestAction still finds it. The credit/debit and account requests keep the same order.
        applicationSelectionListener = listener;
        applications = applicationList;
        // The support object carries the offered applications and supported transaction types to
        // whatever handles the APPLICATION_SELECTION action.
        DefaultApplicationSelectionTransactionActionSupport support = new DefaultApplicationSelectionTransactionActionSupport(applications, supportedTransactionTypes);
        this.mAccessory.getWorkflowInteraction().requestAction(TransactionAction.APPLICATION_SELECTION, support);
    }

    @Override
    public void requestCreditDebitSelection(InteractionCreditDebitSelectionListener listener) {
        creditDebitSelectionListener = listener;
        // This action carries no support data, unlike application selection.
        this.mAccessory.getWorkflowInteraction().requestAction(TransactionAction.CREDIT_DEBIT_SELECTION, null);
    }

    @Override
    public void requestAccountSelection(InteractionCheckingSavingsSelectionListener listener) {
        checkingSavingsSelectionListener = listener;
        this.mAccessory.getWorkflowInteraction().requestAction(TransactionAction.ACCOUNT_SELECTION, null);
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
        // The response is cast to the type matching the action, so a mismatched response throws
        // ClassCastException. Every other action is passed to the superclass.
        switch (action) {
            case APPLICATION_SELECTION:
                this.handleApplicationSelection((TransactionActionApplicationSelectionResponse)response);
                break;
            case CREDIT_DEBIT_SELECTION:
                this.handleCreditDebitSelection((TransactionActionCreditDebitSelectionResponse)response);
                break;
            case DCC_SELECTION:
                this.handleDccSelection((TransactionActionDccSelectionResponse)response);
                break;
            case ACCOUNT_SELECTION:
                this.handleAccountSelection((TransactionActionInteracAccountSelectionResponse)response);
                break;
            default:
                super.continueWithAction(action, response);
        }
    }

    @Override
    public void requestDccSelection(Transaction transaction, DccSelectionRequestListener listener) {
        // A null listener throws IllegalArgumentException. A null behavior, or any value not
        // listed below, falls back to originalSelected.
        if (listener != null) {
            if (configuration.getDccSelectionBehavior() != null) {
                switch (configuration.getDccSelectionBehavior()) {
                    case ORIGINAL_SELECTED:
                        // The transaction is passed unchanged to whichever callback is chosen.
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
            } else {
                listener.originalSelected(transaction);
            }
        } else {
            throw new IllegalArgumentException("DCC selection request listener cannot be null");
        }
    }

    private void handleApplicationSelection(TransactionActionApplicationSelectionResponse response) {
        if (applicationSelectionListener != null) {
            // A response that arrives with no stored listener is ignored rather than failing.
            applicationSelectionListener.success(mAccessory, applications, response.getApplicationInformation());
        }
    }

    private void handleCreditDebitSelection(TransactionActionCreditDebitSelectionResponse response) {
        if (creditDebitSelectionListener != null) {
            // The response's type is the credit or debit choice, passed straight to the listener.
            creditDebitSelectionListener.success(mAccessory, response.getType());
        }
    }

    private void handleDccSelection(TransactionActionDccSelectionResponse response) {
        if (dccSelectionListener != null) {
            dccSelectionListener.success(mAccessory, response.getSelected());
        }
    }

    private void handleAccountSelection(TransactionActionInteracAccountSelectionResponse response) {
        if (checkingSavingsSelectionListener != null) {
            // Unlike the other handlers, this callback gets no accessory, only the selected
            // Interac account type.
            checkingSavingsSelectionListener.success(response.getSelectedInteracAccountType());
        }
    }
}
