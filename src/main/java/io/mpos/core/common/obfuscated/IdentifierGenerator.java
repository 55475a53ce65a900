/*
 * Produces random UUID strings, with or without dashes.
 */
package io.mpos.core.common.obfuscated;

import java.util.UUID;

public class IdentifierGenerator {

    public String newIdentifier() {

        // The 36-character UUID form minus its four dashes gives 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public String newUuid() {

        return UUID.randomUUID().toString();
    }

}
