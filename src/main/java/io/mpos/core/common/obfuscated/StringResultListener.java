/*
 * Callback keyed by a transaction identifier, which is reported on both success and failure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

public interface StringResultListener {

    void success(String transactionIdentifier);

    void failure(String transactionIdentifier, MposError error);
}
