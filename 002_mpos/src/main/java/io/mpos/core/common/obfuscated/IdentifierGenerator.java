/*
 * Makes random UUID strings; generateIdentifier removes the four hyphens, which leaves 32 hex
 * characters instead of 36.
 */
package io.mpos.core.common.obfuscated;

import java.util.UUID;

public class IdentifierGenerator {

    public String generateIdentifier() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public String generateUuid() {
        return UUID.randomUUID().toString();
    }

}
