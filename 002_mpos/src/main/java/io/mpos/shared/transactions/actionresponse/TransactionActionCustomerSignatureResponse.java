/*
 * Carries a customer's signature answer: an optional image plus verified, on-receipt and skipped
 * flags. The constructor uses isSignatureImageExpected to decide whether the image is kept, and
 * only verified can change afterwards.
 */
package io.mpos.shared.transactions.actionresponse;

import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class TransactionActionCustomerSignatureResponse extends TransactionActionResponse {

    private byte[] mSignature;
    private boolean mVerified;
    private final boolean mOnReceipt;
    private final boolean mSkipped;

    public TransactionActionCustomerSignatureResponse(byte[] signature, boolean verified, boolean onReceipt, boolean skipped) {
        // The flags must be set before isSignatureImageExpected is called below, because that
        // method reads them.
        mVerified = verified;
        mOnReceipt = onReceipt;
        mSkipped = skipped;
        if(isSignatureImageExpected()){
            // A missing image is rejected only when verified is true; with verified false the
            // object is built with a null signature.
            if(signature==null && verified){
                throw new IllegalArgumentException("you must provide a signature!");
            }else if(signature!=null){
                // The caller's array is kept by reference, and getSignature returns that same
                // array.
                this.mSignature = signature;
            }
        }else{
            // When onReceipt or skipped is set, any supplied image is dropped.
            this.mSignature = null;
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

    /**
     * @return true when the signature is to be given on the receipt instead of as an image
     */
    public boolean isOnReceipt() {
        return mOnReceipt;
    }
    
    /**
     * Returns true if an image of the signature is expected.
     */
    public boolean isSignatureImageExpected() {
        return !mOnReceipt && !mSkipped;
    }

    public boolean isSkipped() {
        return mSkipped;
    }
}
