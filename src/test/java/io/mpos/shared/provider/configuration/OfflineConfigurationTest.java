/*
 * Checks how the whitelist lookup picks entries for a mock accessory and sets its type. First, two
 * entries share one id but differ in type, and only the MOCK entry may be returned while the type
 * stays MOCK. Then the MOCK entry is replaced by one with serial 999999999 and a third type. That
 * entry must be returned, and the accessory must take on its type.
 */
package io.mpos.shared.provider.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.mpos.accessories.AccessoryType;
import io.mpos.mock.Breakpoints;
import io.mpos.mock.DefaultMockConfiguration;
import io.mpos.mock.DefaultMockDelay;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.mock.MockPaymentAccessory;
import io.mpos.shared.provider.WhitelistAccessory;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class OfflineConfigurationTest {

    @Test
    void onlyTheAccessorysOwnEntryMayChangeItsType() {
        DelayConfig delays = new DelayConfig(0, 0, 0, 0, 0, 0, 0, 0);
        MockPaymentAccessory accessory = new MockPaymentAccessory(new DefaultMockConfiguration(), null,
                new DefaultMockDelay(delays, new Breakpoints()), delays);
        String id = "05987746-d78f-4e42-9876-618e57157ca7";
        WhitelistAccessory mock = new WhitelistAccessory("06045370", "ACTIVE", id, AccessoryType.MOCK, "06045370", null);
        WhitelistAccessory miura = new WhitelistAccessory("06045371", "ACTIVE", id, AccessoryType.MIURA_SHUTTLE, "06045371", null);
        // The same set object is changed below and set again, so the second lookup sees the
        // updated set.
        Set<WhitelistAccessory> whitelist = new LinkedHashSet<>();
        whitelist.add(mock);
        whitelist.add(miura);
        OfflineConfiguration configuration = new OfflineConfiguration();
        configuration.setWhitelistAccessories(whitelist);

        // entries of several types, none for this accessory's serial: only its own type matches
        assertEquals(Collections.singleton(mock), configuration.getWhitelistAccessoryForAccessory(accessory).getFirst());
        assertEquals(AccessoryType.MOCK, accessory.getType());

        // the entry for this accessory's serial still gives it the type the server names
        WhitelistAccessory own = new WhitelistAccessory("999999999", "ACTIVE", id, AccessoryType.MIURA_M010, "999999999", null);
        whitelist.remove(mock);
        whitelist.add(own);
        configuration.setWhitelistAccessories(whitelist);
        assertEquals(Collections.singleton(own), configuration.getWhitelistAccessoryForAccessory(accessory).getFirst());
        // Nothing else touches the accessory between the two type checks, so the second lookup
        // itself changed its type.
        assertEquals(AccessoryType.MIURA_M010, accessory.getType());
    }
}
