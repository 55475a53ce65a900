package io.mpos.accessories.ingenico.configurations.values

import io.mpos.accessories.ingenico.configurations.PublicKeyConfiguration

/**
 * The certification authority public keys the test configuration factories install on the
 * terminal. The key material is not part of these sources, so the set is empty and no key
 * commands are sent.
 */
object KeysTest {
    val all: List<PublicKeyConfiguration> = listOf()
}
