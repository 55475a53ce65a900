/*
 * Narrows a generic TransactionActionSupport to the interface that belongs to a given action. Each
 * method checks the action against one constant and casts the support only on a match; otherwise
 * it returns null. Callers must pair each action with the support created for it.
 */
package io.mpos.shared.transactions.actionsupport;

import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.ApplicationSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.DccSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.LanguageSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.SurchargeSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.actionsupport.TransactionActionSupportFactory;

public class DefaultTransactionActionSupportFactory implements TransactionActionSupportFactory {

    @Override
    public ApplicationSelectionTransactionActionSupport createApplications(TransactionAction action, TransactionActionSupport support) {
        // Calling equals on the constant means a null action gives false and so returns null, not
        // a NullPointerException. A support of the wrong type with a matching action throws
        // ClassCastException.
        if (TransactionAction.APPLICATION_SELECTION.equals(action)) {
            // A null support passes the cast and is returned as null.
            return (ApplicationSelectionTransactionActionSupport)support;
        } else {
            return null;
        }
    }

    @Override
    public DccSelectionTransactionActionSupport createDcc(TransactionAction action, TransactionActionSupport support) {
        if (TransactionAction.DCC_SELECTION.equals(action)) {
            return (DccSelectionTransactionActionSupport)support;
        } else {
            return null;
        }
    }

    public LanguageSelectionTransactionActionSupport createSupportedLanguages(TransactionAction action, TransactionActionSupport support) {
        if(TransactionAction.LANGUAGE_SELECTION.equals(action)) {
            return (LanguageSelectionTransactionActionSupport) support;
        } else {
            return null;
        }
    }

    public SurchargeSelectionTransactionActionSupport createSurcharge(TransactionAction action, TransactionActionSupport support) {
        if(TransactionAction.SURCHARGE_SELECTION.equals(action)) {
            return (SurchargeSelectionTransactionActionSupport) support;
        } else {
            return null;
        }
    }

}
