/*
 * Receives the result of a DCC selection interaction: the selected
 * TransactionActionDccSelectionResponse.Selected value on success, an error on failure, or an
 * abort.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.actionresponse.TransactionActionDccSelectionResponse;

public interface InteractionDccSelectionListener {
    void success(Accessory accessory, TransactionActionDccSelectionResponse.Selected selected);
    void failure(Accessory accessory, MposError failureReason);
    void aborted(Accessory accessory);
}
