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
 * Checks a payment accessory against the stored whitelist by serial number. Only entries whose
 * serial ends with the accessory's serial are considered, and each such entry may first set the
 * accessory's type. Matching entries of the same type are returned as an ordered set, while a
 * matching deactivated entry ends the lookup with its own error. Being configured needs no
 * merchant details.
 */
public class OnlineConfiguration extends AbstractConfiguration {

    private static final String TAG = "OnlineConfig";

    @Override
    public Pair<Set<WhitelistAccessory>, MposError> getWhitelistAccessoryForAccessory(PaymentAccessory accessory) {
        if (getWhitelistAccessories() == null) {
            return Pair.create(null, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "The accessory is not whitelisted"));
        }

        Set<WhitelistAccessory> whitelistAccessories = new LinkedHashSet<>();
        for (WhitelistAccessory whitelistAccessory : getWhitelistAccessories()) {
            // Entries without a serial can never match here.
            if (whitelistAccessory.getSerialNumber() == null) {
                continue;
            }

            String message = "comparing serial of item:" + whitelistAccessory.getSerialNumber() + " to accessory:" + accessory.getAccessoryDetails().getSerialNumber();
            // This is a suffix match: an entry serial 0012345 matches an accessory serial 12345
            // but not 123456.
            if (!whitelistAccessory.getSerialNumber().endsWith(accessory.getAccessoryDetails().getSerialNumber())) {
                continue;
            }

            message = "pre comparing type of item:" + whitelistAccessory.getType() + " to accessory:" + accessory.getType();

            // This runs before the type check. An accessory that does not report its own type
            // therefore passes that check, and it keeps the type of the last serial-matching
            // entry.
            conditionallyUpdateAccessory(accessory, whitelistAccessory);

            message = "post comparing type of item:" + whitelistAccessory.getType() + " to accessory:" + accessory.getType();

            if (whitelistAccessory.getType() != accessory.getType()) {
                continue;
            }
            // A deactivated match returns ACCESSORY_DEACTIVATED at once, discarding matches
            // already collected and skipping later entries.
            if (whitelistAccessory.getStatus().equalsIgnoreCase("DEACTIVATED")) {
                Log.e(TAG, "accessory is deactivated.");
                return Pair.create(null, new DefaultMposError(ErrorType.ACCESSORY_DEACTIVATED, "The accessory is deactivated"));
            }

            whitelistAccessories.add(whitelistAccessory);
        }
        if (whitelistAccessories.isEmpty()) {
            return Pair.create(null, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "The accessory is not whitelisted"));
        }

        // Exactly one side of the pair is set: the matches on this return, and the error on every
        // other return.
        return Pair.create(whitelistAccessories, null);
    }

    /**
     * Mutates the passed accessory, but leaves it untouched when the accessory reports its own
     * type.
     */
    private void conditionallyUpdateAccessory(PaymentAccessory accessory, WhitelistAccessory whitelistAccessory) {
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
        return getWhitelistAccessories() != null && getProcessingOptionsContainer() != null;
    }

}
