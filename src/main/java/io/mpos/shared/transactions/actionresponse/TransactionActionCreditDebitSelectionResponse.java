package io.mpos.shared.transactions.actionresponse;

import io.mpos.transactions.actionresponse.TransactionActionResponse;

/**
 * Answers a credit/debit selection action with the account type chosen.
 */
public class TransactionActionCreditDebitSelectionResponse extends TransactionActionResponse {

    public enum Type {
        CREDIT,
        DEBIT
    }

    private final Type mType;

    public TransactionActionCreditDebitSelectionResponse(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }
}
