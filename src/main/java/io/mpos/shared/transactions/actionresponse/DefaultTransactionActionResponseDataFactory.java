/*
 * Builds the response objects a caller hands back when a transaction asks for a customer or
 * merchant decision, one factory method per kind of action. The class keeps no fields. Each method
 * makes a fresh response. Most methods fix the choice in the response, such as credit or debit,
 * original or converted DCC amount, checking or savings Interac account. The others wrap what the
 * caller passes: signature bytes, a verification flag, the chosen application or a locale. The two
 * signature methods share one response type and differ only in the arguments they pass, which
 * decides whether that type's constructor check applies.
 */
package io.mpos.shared.transactions.actionresponse;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.InteracAccountType;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionresponse.TransactionActionResponseFactory;

import java.util.Locale;

public class DefaultTransactionActionResponseDataFactory implements
        TransactionActionResponseFactory {
    @Override
    public TransactionActionResponse createResponseForSignatureAction(byte[] signature, boolean verified) {
        return new TransactionActionCustomerSignatureResponse(signature, verified, false);
    }

    @Override
    public TransactionActionResponse createResponseForSignatureOnReceiptAction() {
        // A null signature with verified true would throw on the captured path, but passing
        // onReceipt true takes the other constructor branch, so no bytes are needed.
        return new TransactionActionCustomerSignatureResponse(null, true, true);
    }

    @Override
    public TransactionActionResponse createResponseForIdentificationAction(boolean verified) {
        return new TransactionActionCustomerIdentificationResponse(verified);
    }

    @Override
    public TransactionActionResponse createResponseForApplicationSelection(ApplicationInformation selectedApplicationInformation) {
        return new TransactionActionApplicationSelectionResponse(selectedApplicationInformation);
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
        return new TransactionActionInteracAccountSelectionResponse(InteracAccountType.SAVINGS);
    }

    @Override
    public TransactionActionResponse createResponseForLanguageSelection(Locale locale) {
        return new TransactionActionLanguageSelectionResponse(locale);
    }

}
