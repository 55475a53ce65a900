package io.mpos.accessories.displayupdate;

import io.mpos.accessories.Accessory;
import io.mpos.transactionprovider.TransactionInformation;

/**
 * Comes with a display update: the accessory it is for and information about the running
 * transaction.
 */
public interface DisplayUpdateSupport {

    Accessory getAccessory();

    TransactionInformation getTransactionInformation();
}
