/*
 * Describes one progress step of a transaction being processed. It carries the process state and
 * its finer state details from the io.mpos transaction provider, lines of information text,
 * whether the step may be aborted, and a TransactionData snapshot. It is a mutable bean filled
 * through setters, and toString prints the nested transaction in full.
 */
package io.sydatra.payserver.bridge.model.message.update;

import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.sydatra.payserver.bridge.model.message.transaction.TransactionData;

import java.util.Arrays;

public class GeneralProcessTransactionUpdate {


    private TransactionProcessDetailsState state;
    private TransactionProcessDetailsStateDetails stateDetails;
    private String[] information;
    private boolean abortable;
    private TransactionData transaction;

    public TransactionProcessDetailsState getState() {
        return state;
    }

    public void setState(TransactionProcessDetailsState state) {
        this.state = state;
    }

    public TransactionProcessDetailsStateDetails getStateDetails() {
        return stateDetails;
    }

    public void setStateDetails(TransactionProcessDetailsStateDetails stateDetails) {
        this.stateDetails = stateDetails;
    }

    /**
     * Returns the stored array itself, so a caller that edits an element changes this update as
     * well.
     */
    public String[] getInformation() {
        return information;
    }

    public void setInformation(String[] information) {
        this.information = information;
    }

    public boolean isAbortable() {
        return abortable;
    }

    public void setAbortable(boolean abortable) {
        this.abortable = abortable;
    }

    public TransactionData getTransaction() {
        return transaction;
    }

    public void setTransaction(TransactionData transaction) {
        this.transaction = transaction;
    }

    @Override
    public String toString() {
        // Arrays.toString lists the elements, where the array's own toString would give only its
        // type and hash; a null array prints as null.
        return "GeneralProcessTransactionUpdate{" +
                "state=" + state +
                ", stateDetails=" + stateDetails +
                ", information=" + Arrays.toString(information) +
                ", abortable=" + abortable +
                ", transaction=" + transaction +
                '}';
    }
}
