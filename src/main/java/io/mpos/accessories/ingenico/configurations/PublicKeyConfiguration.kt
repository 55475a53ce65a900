/*
 * Describes one public key by rid, index, modulus and checksum; exponent defaults to hex "03".
 */
package io.mpos.accessories.ingenico.configurations

import io.mpos.util.HexString
import io.mpos.util.hex

data class PublicKeyConfiguration (
        val rid: HexString,
        val index: HexString,
        val modulus: HexString,
        val checksum: HexString,
        val exponent: HexString = hex("03")
)
