/*
 * Checks that the DccOptions enum set serializer decodes a JSON array of constant names into an
 * EnumSet. An empty array must give an empty set, and one name must give a one-element set.
 */
package io.mpos.shared.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.mpos.transactions.DccOptions;
import java.util.EnumSet;
import kotlinx.serialization.json.Json;
import org.junit.jupiter.api.Test;

class BaseEnumSetSerializerTest {

    @Test
    void decodesEmptyAndFilledSets() {
        assertEquals(EnumSet.noneOf(DccOptions.class), Json.Default.decodeFromString(DccOptionsEnumSetSerializer.INSTANCE, "[]"));
        assertEquals(EnumSet.of(DccOptions.DCC_DIALOG_COUNTRY_FLAGS),
                Json.Default.decodeFromString(DccOptionsEnumSetSerializer.INSTANCE, "[\"DCC_DIALOG_COUNTRY_FLAGS\"]"));
    }
}
