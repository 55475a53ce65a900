/*
 * Reports one step of transaction processing: the SDK state and its detail, an array of
 * information strings, and the transaction. The transaction is held twice, once as the raw SDK
 * Transaction and once as TransactionData, and only the second reaches JSON or toString.
 */
package io.sydatra.payserver.bridge.model.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.Transaction;
import io.sydatra.payserver.bridge.model.message.transaction.TransactionData;

import java.util.Arrays;

/**
 * Keeps the raw SDK Transaction out of JSON, so clients see only the TransactionData field.
 */
@JsonIgnoreProperties({"currentTransaction"})
public class GeneralProcessTransactionResponse {

    private TransactionProcessDetailsState state;
    private TransactionProcessDetailsStateDetails stateDetails;
    private String[] information;
    // Not serialized and not printed; it is available only through its getter within this process.
    private Transaction currentTransaction;
    // TransactionData form of the transaction; nothing here keeps it in step with
    // currentTransaction, so each is set separately.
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

    public Transaction getCurrentTransaction() {
        return currentTransaction;
    }

    public void setCurrentTransaction(Transaction currentTransaction) {
        this.currentTransaction = currentTransaction;
    }

    public TransactionData getTransaction() {
        return transaction;
    }

    public void setTransaction(TransactionData transaction) {
        this.transaction = transaction;
    }

    public String[] getInformation() {
        return information;
    }

    public void setInformation(String[] information) {
        this.information = information;
    }

    // Leaves out currentTransaction as well; Arrays.toString prints "null" when information was
    // never set.
    @Override
    public String toString() {
        return "GeneralProcessTransactionResponse{" +
                "state=" + state +
                ", stateDetails=" + stateDetails +
                ", information=" + Arrays.toString(information) +
                ", transaction=" + transaction +
                '}';
    }
}
