/*
 * Holds the DCC information for a transaction action, either supplied directly or built from a
 * transaction, and returns that same object from getDccInformation on every call.
 */
package io.mpos.shared.transactions.actionsupport;

import io.mpos.paymentdetails.DccInformation;
import io.mpos.shared.paymentdetails.DefaultDccInformation;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.actionsupport.DccSelectionTransactionActionSupport;

public class DefaultDccSelectionTransactionActionSupport implements DccSelectionTransactionActionSupport {

    private final DccInformation dccInformation;

    /**
     * The argument is stored as given with no null check, so passing null makes getDccInformation
     * return null.
     */
    public DefaultDccSelectionTransactionActionSupport(DccInformation dccInformation) {
        this.dccInformation = dccInformation;
    }

    /**
     * The DccInformation is built once, here. The final field means getDccInformation always
     * returns that same instance.
     */
    public DefaultDccSelectionTransactionActionSupport(Transaction transaction) {
        this(new DefaultDccInformation(transaction));
    }

    @Override
    public DccInformation getDccInformation() {
        return dccInformation;
    }

}
