/*
 * Builds the response objects that answer transaction action prompts, one method per possible
 * answer, and each call returns a new instance. The signature answers differ only in the flags
 * they pass to TransactionActionCustomerSignatureResponse. The credit/debit, DCC and Interac
 * answers fix the enum choice themselves. The remaining methods wrap the caller's value unchanged.
 */
package io.mpos.shared.transactions.actionresponse;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.InteracAccountType;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionresponse.TransactionActionResponseFactory;

import java.util.Locale;

public class DefaultTransactionActionResponseDataFactory implements TransactionActionResponseFactory {

    @Override
    public TransactionActionResponse createResponseForSignatureAction(byte[] signature, boolean verified) {
        return new TransactionActionCustomerSignatureResponse(signature, verified, false, false);
    }

    @Override
    public TransactionActionResponse createResponseForSignatureOnReceiptAction() {
        // Setting onReceipt turns off the image requirement, so the null signature is accepted and
        // verified is reported as true.
        return new TransactionActionCustomerSignatureResponse(null, true, true, false);
    }

    @Override
    public TransactionActionResponse createResponseForSignatureSkippedAction() {
        // Setting skipped also turns off the image requirement, while isOnReceipt stays false,
        // which tells this case apart from the receipt case.
        return new TransactionActionCustomerSignatureResponse(null, true, false, true);
    }

    @Override
    public TransactionActionResponse createResponseForIdentificationAction(boolean verified) {
        return new TransactionActionCustomerIdentificationResponse(verified);
    }

    @Override
    public TransactionActionResponse createResponseForApplicationSelection(ApplicationInformation selectedApplication) {
        return new TransactionActionApplicationSelectionResponse(selectedApplication);
    }

    @Override
    public TransactionActionResponse createResponseForCreditDebitSelectionWithCredit() {
        return new TransactionActionCreditDebitSelectionResponse(TransactionActionCreditDebitSelectionResponse.Type.CREDIT);
    }

    @Override
    public TransactionActionResponse createResponseForCreditDebitSelectionWithDebit() {
        return new TransactionActionCreditDebitSelectionResponse(TransactionActionCreditDebitSelectionResponse.Type.DEBIT);
    }

    @Override
    public TransactionActionResponse createResponseForDccSelectionOriginal() {
        return new TransactionActionDccSelectionResponse(TransactionActionDccSelectionResponse.Selected.ORIGINAL);
    }

    @Override
    public TransactionActionResponse createResponseForDccSelectionConverted() {
        return new TransactionActionDccSelectionResponse(TransactionActionDccSelectionResponse.Selected.CONVERTED);
    }

    @Override
    public TransactionActionResponse createResponseForInteracAccountChecking() {
        return new TransactionActionInteracAccountSelectionResponse(InteracAccountType.CHECKING);
    }

    @Override
    public TransactionActionResponse createResponseForInteracAccountSaving() {
        // The SAVINGS constant backs the method named Saving.
        return new TransactionActionInteracAccountSelectionResponse(InteracAccountType.SAVINGS);
    }

    @Override
    public TransactionActionResponse createResponseForLanguageSelection(Locale language) {
        return new TransactionActionLanguageSelectionResponse(language);
    }

}
