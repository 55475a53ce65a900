/*
 * Base for modules that run interactive steps with the user of a payment accessory. Confirmation,
 * application, credit/debit, account and DCC selection must be supplied by subclasses, and each
 * reports back through the listener it is given. Language selection and continueWithAction have
 * defaults. As a result, a subclass that does not prompt for a language finishes that step at
 * once, and responses to actions it does not handle are ignored.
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
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

import java.util.List;
import java.util.Locale;

public abstract class AbstractInteractionModule extends AbstractModule {

    public AbstractInteractionModule(final PaymentAccessory accessory) {
        super(accessory);
    }

    public abstract void requestConfirmation(final InteractionConfirmationListener interactionConfirmationListener);
    public abstract void requestApplicationSelection(List<ApplicationInformation> applications, String[] text, InteractionApplicationSelectionListener interactionApplicationSelectionListener);
    public abstract void requestCreditDebitSelection(InteractionCreditDebitSelectionListener interactionCreditDebitSelectionListener);
    public abstract void requestAccountSelection(InteractionCheckingSavingsSelectionListener interactionCheckingSavingsSelectionListener);
    public abstract void requestDccSelection(Transaction transaction, DccSelectionRequestListener dccSelectionRequestListener);

    /**
     * No-op default. Subclasses that issue workflow actions override it to route each response to
     * the waiting listener, and they fall back to this for actions they do not recognise.
     */
    public void continueWithAction(final TransactionAction action, final TransactionActionResponse response){
    }

    public void requestLanguageSelection(List<Locale> supportedLanguages , LanguageSelectionListener languageSelectionListener){
       // Reports success synchronously without asking the accessory, passing null as the selected
       // locale. A null listener throws NullPointerException.
       languageSelectionListener.onOperationSuccess(mAccessory, null);
    }
}
