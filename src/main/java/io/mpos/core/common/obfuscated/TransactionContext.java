/*
 * Mutable holder grouping a transaction, the accessory it runs on and the transaction type. Its
 * setters replace values without any checks.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionType;

public class TransactionContext {

    private DefaultTransaction transaction;
    private Accessory accessory;
    private TransactionType transactionType;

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
     * Resets only the transaction and accessory to null; the transaction type is kept until it is
     * set again.
     */
    public void clear() {
        this.accessory = null;
        this.transaction = null;
    }


}
