/*
 * Carries the outcome of a signature action: the captured bytes, whether the signature was
 * accepted, and whether it is to be signed on the paper receipt instead. The constructor demands
 * bytes only for an accepted on-screen signature.
 */
package io.mpos.shared.transactions.actionresponse;

import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class TransactionActionCustomerSignatureResponse extends TransactionActionResponse {

    private byte[] mSignature;
    private boolean mOnReceipt;
    private boolean mVerified;

    public TransactionActionCustomerSignatureResponse(byte[] signature, boolean verified, boolean onReceipt) {
        mVerified = verified;
        mOnReceipt = onReceipt;
        // On-screen path: a null signature is rejected only when verified is true, so an
        // unverified response may carry no bytes; on receipt any passed bytes are dropped.
        if (!onReceipt) {
            if (signature == null && verified) {
                throw new IllegalArgumentException("you must provide a signature!");
            }
            if (signature != null) {
                mSignature = signature;
            }
        } else {
            mSignature = null;
        }
    }

    public byte[] getSignature() {
        return mSignature;
    }

    public boolean isVerified() {
        return mVerified;
    }

    public void setVerified(boolean verified) {
        mVerified = verified;
    }

    public boolean isOnReceipt() {
        return mOnReceipt;
    }

    public void setOnReceipt(boolean onReceipt) {
        mOnReceipt = onReceipt;
    }
}
