package io.mpos.transactions;

/**
 * Details of a transaction's status: a code and its descriptions.
 */
public interface TransactionStatusDetails {

    TransactionStatusDetailsCodes getCode();

    String getDescription();

    String getDeveloperDescription();
}
