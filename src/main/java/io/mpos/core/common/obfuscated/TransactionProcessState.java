/*
 * Mutable holder for the transaction type, the transaction and the accessory that the process
 * fills in as it advances.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionType;

/**
 * Container class for data which is available at specific steps of the process.
 */
public class TransactionProcessState {

    private TransactionType transactionType;
    private DefaultTransaction transaction;
    private Accessory accessory;

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public DefaultTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(DefaultTransaction transaction) {
        this.transaction = transaction;
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public void setAccessory(Accessory accessory) {
        this.accessory = accessory;
    }

    /**
     * Only the transaction and the accessory are reset; transactionType keeps its value across
     * clear.
     */
    public void clear() {
        this.accessory = null;
        this.transaction = null;
    }
}
