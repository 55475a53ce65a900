package io.mpos.shared.provider.configuration;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.util.Pair;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Matches whitelist entries by accessory type only; the serial number only picks the entry that
 * may set the accessory's type.
 */
public class OfflineConfiguration extends AbstractConfiguration {

    private static final String TAG = "OfflineConfig";

    @Override
    public Pair<Set<WhitelistAccessory>, MposError> getWhitelistAccessoryForAccessory(PaymentAccessory accessory) {
        if (getWhitelistAccessories() == null) {
            return Pair.create(null, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "The accessory is not whitelisted"));
        }

        Set<WhitelistAccessory> whitelistAccessories = new LinkedHashSet<>();
        for (WhitelistAccessory whitelistAccessory : getWhitelistAccessories()) {
            String message = "pre comparing type of item:" + whitelistAccessory.getType() + " to accessory:" + accessory.getType();

            // Only the entry with the accessory's serial may rewrite the accessory's type, and only
            // when the accessory does not report its own, as in the online check.
            if (whitelistAccessory.getSerialNumber() != null && whitelistAccessory.getSerialNumber().endsWith(accessory.getAccessoryDetails().getSerialNumber())) {
                conditionallyUpdateAccessory(accessory, whitelistAccessory);
            }

            message = "post comparing type of item:" + whitelistAccessory.getType() + " to accessory:" + accessory.getType();

            if (whitelistAccessory.getType() != accessory.getType()) {
                continue;
            }
            // Deactivated entries are only skipped here; the call fails only if no active entry of
            // the type is left.
            if (whitelistAccessory.getStatus().equalsIgnoreCase("DEACTIVATED")) {
                Log.e(TAG, "accessory is deactivated.");
                continue;
            }
            whitelistAccessories.add(whitelistAccessory);
        }
        if (whitelistAccessories.isEmpty()) {
            return Pair.create(null, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "The accessory is not whitelisted"));
        }

        return Pair.create(whitelistAccessories, null);
    }

    /**
     * Mutates the passed accessory: it takes the entry's type unless it reports its own.
     */
    private void conditionallyUpdateAccessory(PaymentAccessory accessory,
                                              WhitelistAccessory whitelistAccessory) {
        if (accessory.isTypeProvidedByAccessory()) {
            return;
        }

        if (accessory.getType() != whitelistAccessory.getType()) {
            accessory.setType(whitelistAccessory.getType());
            String message = "server indicates different accessory type:" + whitelistAccessory.getType() + " applying this now";
        }
    }

    @Override
    public boolean isConfigured() {
        // Offline use also requires merchant details.
        return getWhitelistAccessories() != null && getProcessingOptionsContainer() != null && getMerchantDetails() != null;
    }
}
