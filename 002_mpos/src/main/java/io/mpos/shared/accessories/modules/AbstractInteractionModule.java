/*
 * Defines the cardholder interactions an accessory module must offer. Each interaction is started
 * by a request method and reports its outcome through the listener passed in. Subclasses implement
 * the six abstract requests, while language selection and action continuation come with defaults
 * that a subclass may override. The accessory itself comes from the base module.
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
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;
import java.util.Locale;

public abstract class AbstractInteractionModule extends AbstractModule {

    public AbstractInteractionModule(final PaymentAccessory accessory) {
        super(accessory);
    }

    public abstract void requestConfirmation(InteractionConfirmationListener listener);

    public abstract void requestApplicationSelection(final List<ApplicationInformation> applications, final String[] text, final InteractionApplicationSelectionListener listener);

    public abstract void requestCreditDebitSelection(final InteractionCreditDebitSelectionListener listener);

    public abstract void requestAccountSelection(final InteractionCheckingSavingsSelectionListener listener);

    public abstract void requestDccSelection(final BaseTransaction transaction, final DccSelectionRequestListener listener);

    public abstract void requestSurchargeSelection(final BaseTransaction transaction, final SurchargeSelectionRequestListener listener);

    /**
     * Default answer without asking anyone: success at once with a null locale, ignoring the
     * offered languages.
     */
    public void requestLanguageSelection(List<Locale> supportedLanguages, LanguageSelectionListener listener) {
        listener.onOperationSuccess(mAccessory, null);
    }

    /**
     * Entry point for the workflow's answer to an action a subclass requested. The default ignores
     * every action, so a subclass that requests actions must override it to reach its listeners.
     */
    public void continueWithAction(final TransactionAction transactionAction, final TransactionActionResponse actionResponse) {

    }

}
