/*
 * Callback returning a transaction together with additional accessory capabilities on success, or
 * only an error on failure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.transactions.Transaction;

public interface TransactionCapabilitiesListener {

    void success(Transaction transaction, AdditionalAccessoryCapabilities capabilities);

    void failure(MposError error);
}
