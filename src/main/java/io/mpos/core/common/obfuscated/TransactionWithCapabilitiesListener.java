/*
 * Callback tagged with an origin GUID on both outcomes, so a caller can tell which request a
 * transaction, its accessory capabilities or an error belongs to.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.transactions.Transaction;

public interface TransactionWithCapabilitiesListener {

    void success(String originGUID, Transaction transaction, AdditionalAccessoryCapabilities capabilities);

    void failure(String originGUID, MposError error);
}
