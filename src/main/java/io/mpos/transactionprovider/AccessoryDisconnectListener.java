package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * Receives the result of disconnecting from the connected accessory: null on success.
 *
 * @deprecated use {@link AccessoryDisconnectListener2}
 */
@Deprecated
public interface AccessoryDisconnectListener {

    void onCompleted(MposError error);
}
