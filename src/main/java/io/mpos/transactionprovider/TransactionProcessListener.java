/*
 * Adds, to the basic status and completion callbacks, the points where the process needs input
 * from the app: signature, verification, and choices of application, currency conversion, checking
 * or savings, and language. Each callback gets the process and the transaction, and three of the
 * choice callbacks also get the options to offer.
 */
package io.mpos.transactionprovider;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.DccInformation;
import io.mpos.transactions.Transaction;

import java.util.List;
import java.util.Locale;

/**
 * Receives the progress and the result of a transaction process and the actions it needs from the
 * integrating app.
 */
public interface TransactionProcessListener extends BasicTransactionProcessListener {

    void onCustomerSignatureRequired(TransactionProcess transactionProcess, Transaction transaction);

    void onCustomerVerificationRequired(TransactionProcess transactionProcess, Transaction transaction);

    void onApplicationSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, List<ApplicationInformation> applicationInformation);

    void onDccSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, DccInformation dccInformation);

    void onCheckingSavingsSelectionRequired(TransactionProcess transactionProcess, Transaction transaction);

    /**
     * supportedLanguages lists the locales the app can offer for this choice.
     */
    void onLanguageSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, List<Locale> supportedLanguages);
}
