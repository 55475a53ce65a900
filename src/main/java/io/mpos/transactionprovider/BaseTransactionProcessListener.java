/*
 * Adapter for both registration listener interfaces. The optional prompt callbacks get empty
 * bodies, so subclasses must implement only onCompleted and onStatusChanged.
 */
package io.mpos.transactionprovider;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.Transaction;

import java.util.List;

public abstract class BaseTransactionProcessListener implements BasicTransactionProcessWithRegistrationListener, TransactionProcessWithRegistrationListener {

    /**
     * Does nothing by default; subclasses override it to react to registration.
     */
    public void onRegistered(TransactionProcess transactionProcess, Transaction transaction) {

    }

    /**
     * Prompt callbacks like this do nothing unless overridden, so a subclass that needs to answer
     * a prompt must override the matching method.
     */
    public void onCustomerSignatureRequired(TransactionProcess transactionProcess, Transaction transaction) {

    }

    public void onCustomerVerificationRequired(TransactionProcess transactionProcess, Transaction transaction) {

    }

    public void onApplicationSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, List<ApplicationInformation> applicationInformation) {

    }

    public void onCreditDebitSelectionRequired(TransactionProcess transactionProcess, Transaction transaction) {

    }

    /**
     * Required in every subclass; it reports the final transaction and the process details.
     */
    public abstract void onCompleted(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails details);

    public abstract void onStatusChanged(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails details);
}
