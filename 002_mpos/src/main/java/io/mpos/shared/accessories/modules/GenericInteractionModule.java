/*
 * Handles cardholder interaction by handing each request to the accessory's workflow interaction
 * and later routing the workflow's answer back to the caller. Each request method stores its
 * listener, and for some requests also the offered applications or the transaction. It then calls
 * requestAction with the matching TransactionAction and, where needed, an action-support object
 * describing the choice. When the answer arrives, continueWithAction picks a branch by action,
 * casts the response to that action's type and hands the result to the stored listener. A request
 * must therefore come before its matching continueWithAction call; confirmation is the one request
 * answered at once without the workflow.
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
import io.mpos.shared.accessories.modules.listener.SurchargeSelectionRequestListener;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionApplicationSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionDccSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionInteracAccountSelectionResponse;
import io.mpos.shared.transactions.actionresponse.TransactionActionLanguageSelectionResponse;
import io.mpos.shared.transactions.actionsupport.DefaultApplicationSelectionTransactionActionSupport;
import io.mpos.shared.transactions.actionsupport.DefaultDccSelectionTransactionActionSupport;
import io.mpos.shared.transactions.actionsupport.DefaultLanguageSelectionTransactionActionSupport;
import io.mpos.shared.transactions.actionsupport.DefaultSurchargeSelectionTransactionActionSupport;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GenericInteractionModule extends AbstractInteractionModule {

    private static final String TAG = GenericInteractionModule.class.getSimpleName();

    /**
     * One listener slot per kind of selection: a new request of the same kind replaces the earlier
     * listener, and a slot stays set after its answer has been delivered.
     */
    private InteractionApplicationSelectionListener mInteractionApplicationSelectionListener;
    private InteractionCreditDebitSelectionListener mInteractionCreditDebitSelectionListener;
    private InteractionCheckingSavingsSelectionListener mInteractionCheckingSavingsSelectionListener;
    private DccSelectionRequestListener mDccSelectionListener;

    /**
     * Applications offered in the last application selection request, handed back to the listener
     * together with the chosen one.
     */
    private List<ApplicationInformation> mAvailableApplications;
    private SurchargeSelectionRequestListener mSurchargeSelectionListener;
    private LanguageSelectionListener languageSelectionListener;

    /**
     * Shared by DCC and surcharge requests, so it holds whichever of the two was requested last;
     * the DCC and surcharge callbacks both pass this field.
     */
    private BaseTransaction transaction;

    public GenericInteractionModule(final PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void requestConfirmation(final InteractionConfirmationListener listener) {
        // No prompt is shown: the listener gets YES immediately, inside this call.
        listener.success(mAccessory, InteractionResult.YES);
    }

    @Override
    public void requestApplicationSelection(final List<ApplicationInformation> applications, String[] text, final InteractionApplicationSelectionListener listener) {
        String logMessage = "requesting application selection: applications=" + applications + " text=" + Arrays.toString(text);
        mInteractionApplicationSelectionListener = listener;
        mAvailableApplications = applications;
        // The action support carries both the applications and the prompt text lines. The listener
        // and the list are saved before requestAction, so an answer arriving during that call
        // still finds them.
        DefaultApplicationSelectionTransactionActionSupport actionSupport = new DefaultApplicationSelectionTransactionActionSupport(applications, text);
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.APPLICATION_SELECTION, actionSupport);
    }

    @Override
    public void requestAccountSelection(final InteractionCheckingSavingsSelectionListener listener) {
        mInteractionCheckingSavingsSelectionListener = listener;
        // No action support is passed here; the workflow gets only the action, as with
        // credit/debit selection.
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.ACCOUNT_SELECTION, null);
    }

    @Override
    public void requestLanguageSelection(List<Locale> supportedLanguages, LanguageSelectionListener listener) {
        this.languageSelectionListener = listener;
        DefaultLanguageSelectionTransactionActionSupport languageSelectionTransactionActionSupport = new DefaultLanguageSelectionTransactionActionSupport(supportedLanguages);
        // Replaces the base default, which answered at once with a null locale; here the answer
        // comes later through continueWithAction.
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.LANGUAGE_SELECTION, languageSelectionTransactionActionSupport);
    }

    @Override
    public void requestCreditDebitSelection(final InteractionCreditDebitSelectionListener listener) {
        mInteractionCreditDebitSelectionListener = listener;
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.CREDIT_DEBIT_SELECTION, null);
    }

    @Override
    public void requestDccSelection(BaseTransaction transaction, DccSelectionRequestListener listener) {
        mDccSelectionListener = listener;
        // Overwrites the transaction shared with surcharge selection.
        this.transaction = transaction;
        DefaultDccSelectionTransactionActionSupport actionSupport = new DefaultDccSelectionTransactionActionSupport(transaction);
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.DCC_SELECTION, actionSupport);
    }

    @Override
    public void requestSurchargeSelection(BaseTransaction transaction, SurchargeSelectionRequestListener listener) {
        this.mSurchargeSelectionListener = listener;
        this.transaction = transaction;
        DefaultSurchargeSelectionTransactionActionSupport actionSupport = new DefaultSurchargeSelectionTransactionActionSupport(transaction);
        // The surcharge action support is built from the transaction, which is also kept for the
        // callback.
        mAccessory.getWorkflowInteraction().requestAction(TransactionAction.SURCHARGE_SELECTION, actionSupport);
    }

    @Override
    public void continueWithAction(final TransactionAction transactionAction, final TransactionActionResponse actionResponse) {
        // A null transactionAction throws NullPointerException at this switch. Each branch casts
        // actionResponse to its action's response type, so a mismatched response throws
        // ClassCastException. In every branch but surcharge, a null response throws
        // NullPointerException when its getter is read.
        switch (transactionAction) {
            case APPLICATION_SELECTION:
                TransactionActionApplicationSelectionResponse response = (TransactionActionApplicationSelectionResponse) actionResponse;
                String applicationMessage = "Having a selected application=" + response.getApplicationInformation();
                returnApplicationSelectionResponseSuccess(response);
                break;
            case CREDIT_DEBIT_SELECTION:
                TransactionActionCreditDebitSelectionResponse creditDebitSelectionResponse = (TransactionActionCreditDebitSelectionResponse) actionResponse;
                String accountMessage = "Having a selected account=" + creditDebitSelectionResponse.getType();
                returnCreditDebitSelectionResponseSuccess(creditDebitSelectionResponse);
                break;
            case DCC_SELECTION:
                TransactionActionDccSelectionResponse dccSelectionResponse = (TransactionActionDccSelectionResponse) actionResponse;
                String dccMessage = "Having a selected dcc=" + dccSelectionResponse.getSelected();
                returnDccSelectionResponseSuccess(dccSelectionResponse);
                break;
            case ACCOUNT_SELECTION:
                TransactionActionInteracAccountSelectionResponse accountSelectionResponse = (TransactionActionInteracAccountSelectionResponse) actionResponse;
                String interacAccountMessage = "Having a selected interac account=" + accountSelectionResponse.getSelectedInteracAccountType();
                returnInteracAccountSelectionResponseSuccess(accountSelectionResponse);
                break;
            case LANGUAGE_SELECTION:
                TransactionActionLanguageSelectionResponse languageSwitchResponse = (TransactionActionLanguageSelectionResponse) actionResponse;
                String languageMessage = "Having a selected language=" + languageSwitchResponse.getSelectedLocale();
                returnLanguageSelectionSuccess(languageSwitchResponse);
                break;
            // The surcharge response is not read at all; the listener just gets back the stored
            // transaction.
            case SURCHARGE_SELECTION:
                returnSurchargeSelectionResponseSuccess();
                break;
            default:
                // Actions not handled here go to the base method, which does nothing.
                super.continueWithAction(transactionAction, actionResponse);
        }
    }

    private void returnApplicationSelectionResponseSuccess(final TransactionActionApplicationSelectionResponse applicationSelectionResponse) {
        // Each return method checks its slot first: if no listener was stored, the answer is
        // dropped without any callback.
        if (mInteractionApplicationSelectionListener != null) {
            mInteractionApplicationSelectionListener.success(mAccessory,
                    mAvailableApplications,
                    applicationSelectionResponse.getApplicationInformation());
        }
    }

    private void returnCreditDebitSelectionResponseSuccess(final TransactionActionCreditDebitSelectionResponse creditDebitSelectionResponse) {
        if (mInteractionCreditDebitSelectionListener != null) {
            mInteractionCreditDebitSelectionListener.success(mAccessory,
                    creditDebitSelectionResponse.getType());
        }
    }

    private void returnDccSelectionResponseSuccess(final TransactionActionDccSelectionResponse dccSelectionResponse) {
        if (mDccSelectionListener != null) {
            // ORIGINAL and CONVERTED each call their own listener method with the stored
            // transaction. Any other value calls neither, and a null selection throws
            // NullPointerException at the switch.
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
            // Unlike the other callbacks, this one receives only the account type, not the
            // accessory.
            mInteractionCheckingSavingsSelectionListener.success(accountSelectionResponse.getSelectedInteracAccountType());
        }
    }

    private void returnLanguageSelectionSuccess(final TransactionActionLanguageSelectionResponse languageSwitchResponse) {
        if (languageSelectionListener != null) {
            // The locale comes from the workflow's response; nothing in this module applies it.
            languageSelectionListener.onOperationSuccess(mAccessory, languageSwitchResponse.getSelectedLocale());
        }
    }

    private void returnSurchargeSelectionResponseSuccess() {
        if (this.mSurchargeSelectionListener != null) {
            // Passes the transaction stored by the latest DCC or surcharge request.
            this.mSurchargeSelectionListener.success(this.transaction);
        }
    }
}
