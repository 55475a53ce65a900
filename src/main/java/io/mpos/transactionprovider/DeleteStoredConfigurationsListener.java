package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * Receives the result of deleting the stored offline configuration: null on success.
 */
public interface DeleteStoredConfigurationsListener {

    void onCompleted(MposError error);
}
