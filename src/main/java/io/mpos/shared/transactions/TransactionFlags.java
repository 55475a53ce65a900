/*
 * Holds two mutable flags of a transaction: how it was approved, and whether it is the original or
 * a replacement. They stay UNKNOWN and ORIGINAL until a setter runs, and nothing here ties the two
 * together.
 */
package io.mpos.shared.transactions;

public class TransactionFlags {
    private ApprovalType mApprovalType = ApprovalType.UNKNOWN;

    public ApprovalType getApprovalType() {
        return mApprovalType;
    }

    public void setApprovalType(ApprovalType completionMode) {
        this.mApprovalType = completionMode;
    }

    public enum ApprovalType {
        UNKNOWN,
        OFFLINE,
        ONLINE
    }

    private TransactionGeneration mTransactionGeneration = TransactionGeneration.ORIGINAL;

    public TransactionGeneration getTransactionGeneration() {
        return mTransactionGeneration;
    }

    public void setTransactionGeneration(TransactionGeneration transactionGeneration) {
        this.mTransactionGeneration = transactionGeneration;
    }

    public enum TransactionGeneration {
        ORIGINAL,
        REPLACEMENT
    }

}
