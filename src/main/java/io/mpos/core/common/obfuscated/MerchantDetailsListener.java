/*
 * Callback that receives either the merchant's details or the error that stopped loading them.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.provider.configuration.MerchantDetails;

public interface MerchantDetailsListener {

    void success(MerchantDetails details);

    void failure(MposError error);
}
