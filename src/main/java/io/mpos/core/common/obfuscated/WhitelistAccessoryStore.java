/*
 * Assembles the set of accessories reported as whitelisted: two fixed entries first, then those
 * registered through addAccessory, then optionally those the provider currently reports. A
 * LinkedHashSet keeps insertion order, and duplicates collapse only as far as WhitelistAccessory's
 * equals recognizes them.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.mock.MockConfiguration;
import io.mpos.provider.Provider;
import io.mpos.shared.provider.WhitelistAccessory;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class WhitelistAccessoryStore {

    private Provider provider;
    /**
     * Registered accessories keep their insertion order and persist across builds. Adding an
     * accessory that equals one already stored has no effect.
     */
    private Set<Accessory> accessories = new LinkedHashSet<>();

    public WhitelistAccessoryStore(Provider provider) {
        this.provider = provider;
    }

    public void addAccessory(Accessory accessory) {
        this.accessories.add(accessory);
    }

    public Set<WhitelistAccessory> buildWhitelist(MockConfiguration.WhitelistBehavior whitelistBehavior) {
        Set<WhitelistAccessory> whitelistAccessories = new LinkedHashSet<>();
        // The two fixed entries always come first. Each uses the same serial number in both serial
        // fields and differs only in accessory type.
        whitelistAccessories.add(new WhitelistAccessory("06045370", "ACTIVE", "05987746-d78f-4e42-9876-618e57157ca7", AccessoryType.MOCK, "06045370", null));
        whitelistAccessories.add(new WhitelistAccessory("06045371", "ACTIVE", "05987746-d78f-4e42-9876-618e57157ca7", AccessoryType.MIURA_SHUTTLE, "06045371", null));

        for (Accessory accessory : accessories) {
            whitelistAccessories.add(toWhitelistAccessory(accessory));
        }

        // Provider accessories are read again on each build, and only with INCLUDE_CONNECTED. Any
        // other behavior leaves them out.
        if (whitelistBehavior == MockConfiguration.WhitelistBehavior.INCLUDE_CONNECTED) {
            for(Accessory accessory : provider.getAccessories()) {
                whitelistAccessories.add(toWhitelistAccessory(accessory));
            }
        }

        return whitelistAccessories;
    }

    private WhitelistAccessory toWhitelistAccessory(Accessory accessory) {
        AccessoryDetails details = accessory.getAccessoryDetails();
        // The serial number fills both serial fields, mirroring the fixed entries, and the status
        // is always ACTIVE.
        WhitelistAccessory whitelistAccessory = new WhitelistAccessory(
                details.getSerialNumber(),
                "ACTIVE",
                "05987746-d78f-4e42-9876-618e57157ca7",
                accessory.getType(),
                details.getSerialNumber(),
                null);
        // MOCK accessories get DEVICE_PERFORMS_CHECK. Every other type is marked OK, with no
        // required configuration, software or firmware and an empty encryption set.
        if (accessory.getType() == AccessoryType.MOCK) {
            whitelistAccessory.setUpdateStatus(WhitelistAccessory.UpdateStatus.DEVICE_PERFORMS_CHECK);
        } else {
            whitelistAccessory.setUpdateStatus(WhitelistAccessory.UpdateStatus.OK);
            whitelistAccessory.setRequiredConfiguration(null);
            whitelistAccessory.setRequiredSoftware(null);
            whitelistAccessory.setRequiredFirmware(null);
            whitelistAccessory.setRequiredEncryption(EnumSet.noneOf(WhitelistAccessory.RequiredEncryption.class));
        }

        return whitelistAccessory;
    }
}
