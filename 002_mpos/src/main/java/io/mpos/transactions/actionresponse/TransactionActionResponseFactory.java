/*
 * Declares one factory method per kind of answer a transaction action can receive, each returning
 * a TransactionActionResponse to hand back to the running transaction.
 */
package io.mpos.transactions.actionresponse;

import io.mpos.paymentdetails.ApplicationInformation;

import java.util.Locale;

@SuppressWarnings({"unused", "WeakerAccess"})
public interface TransactionActionResponseFactory {
    // Carries the signature image bytes together with whether the signature was accepted.
    TransactionActionResponse createResponseForSignatureAction(byte[] image, boolean accepted);
    TransactionActionResponse createResponseForSignatureOnReceiptAction();
    TransactionActionResponse createResponseForSignatureSkippedAction();
    TransactionActionResponse createResponseForIdentificationAction(boolean accepted);

    TransactionActionResponse createResponseForApplicationSelection(ApplicationInformation selectedApplicationInfo);

    // Methods without parameters come in pairs here, each pair fixing one of two choices for the
    // same selection.
    TransactionActionResponse createResponseForCreditDebitSelectionWithCredit();

    TransactionActionResponse createResponseForCreditDebitSelectionWithDebit();

    TransactionActionResponse createResponseForDccSelectionOriginal();

    TransactionActionResponse createResponseForDccSelectionConverted();

    TransactionActionResponse createResponseForInteracAccountChecking();

    TransactionActionResponse createResponseForInteracAccountSaving();

    TransactionActionResponse createResponseForLanguageSelection(Locale selectedLocale);
}
