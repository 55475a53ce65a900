package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * Receives the result of sending a receipt: null on success.
 */
public interface SendReceiptListener {

    void onCompleted(String transactionIdentifier, MposError error);
}
