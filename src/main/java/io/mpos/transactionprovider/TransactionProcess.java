package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.Transaction;

import java.util.Locale;

/**
 * Handle to a running transaction. Each continue method resumes the process with one choice.
 * Credit/debit, original/converted DCC amount and checking/savings are pairs of alternatives for
 * the same selection.
 */
public interface TransactionProcess {
    public void continueWithCustomerSignatureOnReceipt();
    public void continueWithCustomerSignature(byte[] signatureDataKey, boolean printOnReceipt);
    public void continueWithCustomerIdentityVerified(boolean customerIdentityVerified);
    public void continueWithSelectedApplication(ApplicationInformation applicationInformation);
    public void continueCreditDebitSelectionWithCredit();
    public void continueCreditDebitSelectionWithDebit();
    public void continueDccSelectionWithOriginalAmount();
    public void continueDccSelectionWithConvertedAmount();
    public void continueCheckingSavingsSelectionWithChecking();
    public void continueCheckingSavingsSelectionWithSavings();
    public void continueLanguageSelectionWith(Locale locale);
    public Transaction getTransaction();
    public Accessory getAccessory();
    public TransactionProcessDetails getDetails();
    /**
     * Reports whether an abort is possible; requestAbort only reports whether the request was sent
     * to the accessory.
     */
    public boolean canBeAborted();
    /**
     * Will abort activity if connected accessory supports it.
     *
     * If connected accessory supports it, the method returns true indicating that the abort
     * has been requested.
     * If connected accessory does not support it, the method returns false.
     *
     * @return true if abort request has been sent to the accessory.
     */
    public boolean requestAbort();

    /**
     * Removes the listener from the ongoing process.
     * If process has already completed, does nothing.
     */
    public void removeTransactionProcessListener();

    /**
     * Sets listener for the process.
     */
    public void setTransactionProcessListener(TransactionProcessListener transactionProcessListener);
}
