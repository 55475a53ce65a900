/*
 * Fluent builder that collects ValueLink metadata as string key-value pairs under fixed key names.
 */
package io.mpos.transactions.parameters;

import java.util.HashMap;
import java.util.Map;

public class ValueLinkMetadataBuilder {

    private final Map<String, String> map = new HashMap<>();

    public ValueLinkMetadataBuilder addUser1(String value) {
        // A repeated call replaces the earlier value for the same key.
        map.put("user1", value);
        return this;
    }

    public ValueLinkMetadataBuilder addUser2(String value) {
        map.put("user2", value);
        return this;
    }

    public ValueLinkMetadataBuilder transactionPostalCode(String value) {
        map.put("transactionPostalCode", value);
        return this;
    }

    public ValueLinkMetadataBuilder clerkId(String value) {
        map.put("clerkId", value);
        return this;
    }

    public Map<String, String> build() {
        // Returns the internal map itself, so later calls on this builder also change a map
        // already returned.
        return map;
    }
}
