/*
 * Success delivers the transaction together with the accessory's additional capabilities; failure
 * delivers only an MposError, with no transaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.transactions.BaseTransaction;

public interface TransactionCapabilitiesCallback {
    void success(BaseTransaction transaction, AdditionalAccessoryCapabilities additionalAccessoryCapabilities);

    void failure(MposError error);
}
