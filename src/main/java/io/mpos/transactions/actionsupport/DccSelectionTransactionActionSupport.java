package io.mpos.transactions.actionsupport;

import io.mpos.paymentdetails.DccInformation;

/**
 * The currency conversion offer to accept or decline.
 */
public interface DccSelectionTransactionActionSupport extends TransactionActionSupport {

    DccInformation getDccInformation();
}
