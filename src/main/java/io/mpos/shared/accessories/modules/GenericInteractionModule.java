/*
 * Runs interaction steps by turning each request into a TransactionAction for the accessory's
 * workflow interaction and storing the caller's listener. The listener is completed later, when
 * continueWithAction delivers the matching response. Each request kind keeps its own listener
 * field, so a new request of the same kind replaces the earlier listener, and a response reaches
 * only the listener stored last. Application and DCC selection also keep their input so the result
 * callbacks can pass it back. Confirmation is answered at once with YES, while language selection
 * overrides the base default to actually prompt.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener;
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener;
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener;
import io.mpos.shared.accessories.modules.listener.LanguageSelectionListener;
import io.mpos.shared.transactions.actionresponse.TransactionActionApplicationSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionDccSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionInteracAccountSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionLanguageSelectionResponse;
import io.mpos.shared.transactions.actionsupport.DefaultApplicationSelectionTransactionActionSupport;
import io.mpos.shared.transactions.actionsupport.DefaultDccSelectionTransactionActionSupport;
import io.mpos.shared.transactions.actionsupport.DefaultLanguageSelectionTransactionActionSupport;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;
import java.util.Locale;

public class GenericInteractionModule extends AbstractInteractionModule {

    private static final String TAG = "GenericInteractionModule";
    /**
     * Listeners of outstanding requests, one per action kind. None is cleared after its response,
     * so a repeated response for the same action calls the same listener again.
     */
    private InteractionApplicationSelectionListener mInteractionApplicationSelectionListener;
    private InteractionCreditDebitSelectionListener mInteractionCreditDebitSelectionListener;
    private InteractionCheckingSavingsSelectionListener mInteractionCheckingSavingsSelectionListener;
    private DccSelectionRequestListener mDccSelectionListener;
    private LanguageSelectionListener languageSelectionListener;
    /**
     * Application list from the latest application selection request, returned to the listener
     * together with the chosen application.
     */
    private List<ApplicationInformation> mAvailableApplications;
    /**
     * Transaction from the latest DCC request. The DCC listener gets this stored instance back,
     * not anything taken from the response.
     */
    private Transaction transaction;


    public GenericInteractionModule(final PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void requestConfirmation(final InteractionConfirmationListener interactionConfirmationListener) {
        // Answers synchronously without touching the accessory, so no workflow action is issued.
        interactionConfirmationListener.success(mAccessory, InteractionResult.YES);
    }

    @Override
    public void requestApplicationSelection(List<ApplicationInformation> applications, String[] text, InteractionApplicationSelectionListener interactionSelectAccountTypeListener) {
        // Listener and list are stored before requestAction, so a response delivered from within
        // requestAction already finds them in place.
        this.mInteractionApplicationSelectionListener = interactionSelectAccountTypeListener;
        this.mAvailableApplications = applications;
        DefaultApplicationSelectionTransactionActionSupport defaultApplicationSelectionTransactionActionSupport =
                new DefaultApplicationSelectionTransactionActionSupport(applications, text);
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.APPLICATION_SELECTION, defaultApplicationSelectionTransactionActionSupport);
    }

    @Override
    public void requestAccountSelection(InteractionCheckingSavingsSelectionListener interactionCheckingSavingsSelectionListener) {
        this.mInteractionCheckingSavingsSelectionListener = interactionCheckingSavingsSelectionListener;
        // No support object is sent: the workflow interaction receives null, and the answer is
        // expected as a TransactionActionInteracAccountSelectionResponse under ACCOUNT_SELECTION.
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.ACCOUNT_SELECTION, null);
    }

    @Override
    public void requestLanguageSelection( List<Locale> supportedLanguages, LanguageSelectionListener languageSelectionListener) {
        // Stored before the request is issued, like the other listeners, so the response can find
        // it.
        this.languageSelectionListener = languageSelectionListener;
        DefaultLanguageSelectionTransactionActionSupport defaultLanguageSelectionTransactionActionSupport = new DefaultLanguageSelectionTransactionActionSupport(supportedLanguages);
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.LANGUAGE_SELECTION, defaultLanguageSelectionTransactionActionSupport);
    }

    @Override
    public void requestCreditDebitSelection(InteractionCreditDebitSelectionListener interactionCreditDebitSelectionListener) {
        this.mInteractionCreditDebitSelectionListener = interactionCreditDebitSelectionListener;
        // As with account selection, no support object accompanies the request.
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.CREDIT_DEBIT_SELECTION, null);
    }

    @Override
    public void requestDccSelection(Transaction transaction, DccSelectionRequestListener dccSelectionRequestListener) {
        this.mDccSelectionListener = dccSelectionRequestListener;
        // Kept so the DCC callbacks can hand back the same transaction that was offered for
        // selection.
        this.transaction = transaction;
        DefaultDccSelectionTransactionActionSupport defaultDccSelectionTransactionActionSupport = new DefaultDccSelectionTransactionActionSupport(transaction);
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.DCC_SELECTION, defaultDccSelectionTransactionActionSupport);
    }

    @Override
    public void continueWithAction(final TransactionAction action, final TransactionActionResponse response){
        // Dispatches on the action, not on the response type. The response is cast to the class
        // matching the action, so a mismatched pair throws ClassCastException. Example:
        // DCC_SELECTION with a TransactionActionDccSelectionResponse whose selection is CONVERTED
        // ends in convertedSelected on the stored transaction.
        switch (action){
            case APPLICATION_SELECTION:
                final TransactionActionApplicationSelectionResponse applicationSelectionResponse = (TransactionActionApplicationSelectionResponse) response;
                returnApplicationSelectionResponseSuccess(applicationSelectionResponse);
                break;
            case CREDIT_DEBIT_SELECTION:
                final TransactionActionCreditDebitSelectionResponse creditDebitSelectionResponse = (TransactionActionCreditDebitSelectionResponse) response;
                returnCreditDebitSelectionResponseSuccess(creditDebitSelectionResponse);
                break;
            case DCC_SELECTION:
                final TransactionActionDccSelectionResponse dccSelectionResponse = (TransactionActionDccSelectionResponse) response;
                returnDccSelectionResponseSuccess(dccSelectionResponse);
                break;
            case ACCOUNT_SELECTION:
                final TransactionActionInteracAccountSelectionResponse accountSelectionResponse = (TransactionActionInteracAccountSelectionResponse) response;
                returnInteracAccountSelectionResponseSuccess(accountSelectionResponse);
                break;
            case LANGUAGE_SELECTION:
                final TransactionActionLanguageSelectionResponse languageSwitchResponse = (TransactionActionLanguageSelectionResponse) response;
                returnLanguageSelectionSuccess(languageSwitchResponse);
                break;
            default:
                // Actions without a case here fall back to the base no-op, so their responses are
                // dropped.
                super.continueWithAction(action, response);
                break;
        }
    }

    private void returnApplicationSelectionResponseSuccess(final TransactionActionApplicationSelectionResponse applicationSelectionResponse) {
        // The response is dropped silently when no listener is stored.
        if (mInteractionApplicationSelectionListener != null) {
            mInteractionApplicationSelectionListener.success(mAccessory, mAvailableApplications, applicationSelectionResponse.getApplicationInformation());
        }
    }

    private void returnCreditDebitSelectionResponseSuccess(final TransactionActionCreditDebitSelectionResponse creditDebitSelectionResponse) {
        if (mInteractionCreditDebitSelectionListener != null) {
            this.mInteractionCreditDebitSelectionListener.success(mAccessory, creditDebitSelectionResponse.getType());
        }
    }

    private void returnDccSelectionResponseSuccess(final TransactionActionDccSelectionResponse dccSelectionResponse) {
        if (mDccSelectionListener != null) {
            // Only ORIGINAL and CONVERTED reach the listener, and any other selected value does
            // nothing. A null selection throws NullPointerException from the enum switch.
            switch (dccSelectionResponse.getSelected()) {
                case ORIGINAL:
                    mDccSelectionListener.originalSelected(transaction);
                    break;
                case CONVERTED:
                    mDccSelectionListener.convertedSelected(transaction);
                    break;
            }
        }
    }
    private void returnInteracAccountSelectionResponseSuccess(final TransactionActionInteracAccountSelectionResponse accountSelectionResponse) {
        if (mInteractionCheckingSavingsSelectionListener != null) {
            // Unlike the other callbacks, this one receives only the selected account type, not
            // the accessory.
            this.mInteractionCheckingSavingsSelectionListener.success(accountSelectionResponse.getSelectedInteracAccountType());
        }
    }

    private void returnLanguageSelectionSuccess(final TransactionActionLanguageSelectionResponse languageSwitchResponse) {
        if (languageSelectionListener != null) {
            // Passes on the locale chosen through the accessory, whereas the base default reports
            // null.
            languageSelectionListener.onOperationSuccess(mAccessory, languageSwitchResponse.getSelectedLocale());
        }
    }
}
