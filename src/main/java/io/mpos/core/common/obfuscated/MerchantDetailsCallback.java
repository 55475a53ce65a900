/*
 * Receives MerchantDetails on success, or the MposError describing the failure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.provider.configuration.MerchantDetails;

public interface MerchantDetailsCallback {
    void success(MerchantDetails merchantDetails);

    void failure(MposError error);
}
