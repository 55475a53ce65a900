/*
 * Contract for a configuration: read access to the processing options, whitelist and merchant
 * details, a whitelist lookup for one accessory, a configured check and a reset.
 */
package io.mpos.shared.provider.configuration;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.util.Pair;

import java.util.Set;

public interface Configuration {

    ProcessingOptionsContainer getProcessingOptionsContainer();

    Set<WhitelistAccessory> getWhitelistAccessories();

    MerchantDetails getMerchantDetails();

    Pair<Set<WhitelistAccessory>, MposError> getWhitelistAccessoryForAccessory(PaymentAccessory accessory);

    boolean isConfigured();

    void invalidate();

}
