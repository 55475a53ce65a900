/*
 * Reports an accessory transaction keyed by request id: success brings the transaction and
 * additional accessory capabilities, failure only an MposError.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.transactions.BaseTransaction;

public interface AccessoryTransactionCallback {
    void success(String requestId, BaseTransaction transaction, AdditionalAccessoryCapabilities capabilities);

    void failure(String requestId, MposError error);
}
