/*
 * Callback pair reporting the accessory concerned together with either the set of whitelisted
 * accessories or the error that ended the lookup.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessory;

import java.util.Set;

public interface AccessoryWhitelistListener {

    public void success(PaymentAccessory accessory, Set<WhitelistAccessory> whitelist);

    public void failure(PaymentAccessory accessory, MposError error);
}
