/*
 * Success gets a client transaction identifier; failure gets that identifier plus an MposError.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

public interface StringResultCallback {
    void success(String clientTransactionIdentifier);

    void failure(String clientTransactionIdentifier, MposError error);
}
