package io.mpos.transactions.receipts;

import java.util.Date;

/**
 * How the transaction was cleared, as printed on receipts.
 */
public interface ClearingDetails {

    String getInstitute();

    String getTransactionIdentifier();

    String getOriginalTransactionIdentifier();

    Date getCompleted();

    String getAuthorizationCode();

    String getMerchantId();

    String getTerminalId();

    String getStatusText();
}
