/*
 * Declares one factory method for each kind of prompt a transaction can raise (signature,
 * identification, application choice, credit or debit, currency conversion, account type,
 * language), each returning the TransactionActionResponse that answers it; a prompt with a fixed
 * set of answers gets one no-argument method per answer.
 */
package io.mpos.transactions.actionresponse;

import io.mpos.paymentdetails.ApplicationInformation;

import java.util.Locale;

/**
 * Factory for creating implementations of {@link TransactionActionResponse}
 */

public interface TransactionActionResponseFactory {

    /**
     * The signature bytes and the receipt flag reach the implementation together in a single call.
     */
    TransactionActionResponse createResponseForSignatureAction(byte[] signatureData, boolean createReceiptData);

    TransactionActionResponse createResponseForSignatureOnReceiptAction();

    TransactionActionResponse createResponseForIdentificationAction(boolean confirmed);

    TransactionActionResponse createResponseForApplicationSelection(ApplicationInformation selectedApplication);

    TransactionActionResponse createResponseForCreditDebitSelectionWithCredit();

    TransactionActionResponse createResponseForCreditDebitSelectionWithDebit();

    TransactionActionResponse createResponseForDccSelectionOriginal();

    TransactionActionResponse createResponseForDccSelectionConverted();

    TransactionActionResponse createResponseForInteracAccountChecking();

    TransactionActionResponse createResponseForInteracAccountSaving();

    TransactionActionResponse createResponseForLanguageSelection(Locale selectedLocale);

}
