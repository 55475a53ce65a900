/*
 * Receives the result of a credit or debit selection interaction: the chosen
 * TransactionActionCreditDebitSelectionResponse.Type on success, an error on failure, or an abort.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;

public interface InteractionCreditDebitSelectionListener {
    void success(Accessory accessory, TransactionActionCreditDebitSelectionResponse.Type type);
    void failure(Accessory accessory, MposError failureReason);
    void aborted(Accessory accessory);
}
