/*
 * Answers refund questions about one non-null transaction from its type and refund details. Only a
 * CHARGE can give true; any other type returns false before its refund details are read.
 * isRefundable looks at the refund status, while the two card checks look at the allowed refund
 * processes. The checks are independent, so a charge can pass one and fail another.
 */
package io.mpos.shared.transactions.helper;

import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionType;

import java.util.EnumSet;

public class TransactionInspector {
    private Transaction mTransaction;

    public TransactionInspector(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("transaction cannot be null");
        }
        mTransaction = transaction;
    }

    public boolean isRefundable() {
        boolean result = false;
        if (mTransaction.getType() == TransactionType.CHARGE) {
            RefundDetailsStatus status = mTransaction.getRefundDetails().getStatus();
            // True only for the two refundable statuses; any other status, including null, gives
            // false.
            result = status == RefundDetailsStatus.REFUNDABLE_PARTIAL_AND_FULL
                    || status == RefundDetailsStatus.REFUNDABLE_FULL_ONLY;
        }
        return result;
    }

    public boolean isRefundableWithCard() {
        boolean result = false;
        if (mTransaction.getType() == TransactionType.CHARGE) {
            EnumSet<RefundDetailsProcess> refundDetailsProcess =
                    mTransaction.getRefundDetails().getProcess();
            // Either card process counts, so a set holding only SAME_CARD still gives true.
            result = refundDetailsProcess.contains(RefundDetailsProcess.ANY_CARD)
                    || refundDetailsProcess.contains(RefundDetailsProcess.SAME_CARD);
        }
        return result;
    }

    public boolean isRefundableWithoutCard() {
        boolean result = false;
        if (mTransaction.getType() == TransactionType.CHARGE) {
            result =
                    mTransaction.getRefundDetails()
                            .getProcess()
                            .contains(RefundDetailsProcess.WITHOUT_CARD);
        }
        return result;
    }


}
