/*
 * Decides whether a looked-up transaction may be refunded. It must exist, have status ACCEPTED and
 * carry refund details in a refundable state. Each failure adds one error with its own code and
 * ends validation.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;

public class RefundTransactionValidator implements Validator {

    private final Transaction transaction;

    public RefundTransactionValidator(Transaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        // A null transaction means the referenced identifier was not found. The message text is
        // the same as in the status check, but the code here is
        // REFUND_TRANSACTION_IDENTIFIER_NOT_FOUND.
        if (transaction == null) {
            context.addError(ValidationError.create("Cannot refund declined/failed transactions", ValidationErrorCode.REFUND_TRANSACTION_IDENTIFIER_NOT_FOUND.getCode()));
            return false;
        }
        if (transaction.getStatus() != TransactionStatus.ACCEPTED) {
            context.addError(ValidationError.create("Cannot refund declined/failed transactions", ValidationErrorCode.REFUND_TRANSACTION_STATUS_INVALID.getCode()));
            return false;
        }
        if (!isRefundable()) {
            context.addError(ValidationError.create("Transaction not refundable/already refunded", ValidationErrorCode.REFUND_TRANSACTION_NOT_REFUNDABLE.getCode()));
            return false;
        }

        return true;
    }

    private boolean isRefundable() {

        // Expects getRefundDetails() to return a non-null value. A null status would throw
        // NullPointerException at the switch.
        RefundDetailsStatus status = transaction.getRefundDetails().getStatus();
        // Only REFUNDABLE_FULL_ONLY and REFUNDABLE_PARTIAL_AND_FULL pass. Every other status,
        // including any added later, is rejected.
        switch (status) {
            case UNKNOWN:
            case NON_REFUNDABLE:
            case REFUNDED:
                return false;
            case REFUNDABLE_PARTIAL_AND_FULL:
            case REFUNDABLE_FULL_ONLY:
                return true;
            default:
                return false;
        }
    }
}
