package io.mpos.transactions;

/**
 * The results of the address and security code checks of a transaction.
 */
public interface TransactionVerificationResults {

    TransactionVerificationResult getAvsZipCodeResult();

    TransactionVerificationResult getAvsStreetResult();

    TransactionVerificationResult getCvvResult();
}
