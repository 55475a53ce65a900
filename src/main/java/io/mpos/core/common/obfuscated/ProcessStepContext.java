/*
 * Gives a process step the running transaction's identifier, parameters and accessory, plus a sink
 * for state changes.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.parameters.TransactionParameters;

public interface ProcessStepContext {
    void onStateChanged(TransactionProcessDetailsStateDetails stateDetails);

    String getIdentifier();

    TransactionParameters getTransactionParameters();

    Accessory getAccessory();
}
