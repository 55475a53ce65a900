/*
 * Each constant keeps its identifier as a HexString built by hex() from hex text of 12 to 16
 * digits; the constant name is only a label and is not part of that value.
 */
package io.mpos.shared.transactions

import io.mpos.util.HexString
import io.mpos.util.hex

/**
 * Application identifiers of the card applications the terminal configurations name.
 */
enum class Aid(val aid: HexString) {
    Visa(hex("A0000000031010")),
    VisaElectron(hex("A0000000032010")),
    Mastercard(hex("A0000000041010")),
    Maestro(hex("A0000000043060")),
    AmericanExpress(hex("A00000002501")),
    Jcb(hex("A0000000651010")),
    Discover(hex("A0000001523010")),
    ChinaUnionPayDebit(hex("A000000333010101")),
    ChinaUnionPayCredit(hex("A000000333010102")),
    ChinaUnionPayQuasiCredit(hex("A000000333010103"))
}
