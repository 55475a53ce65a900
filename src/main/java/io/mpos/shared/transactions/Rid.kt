package io.mpos.shared.transactions

import io.mpos.tlv.items.TlvItem
import io.mpos.tlv.references.Emv
import io.mpos.util.HexString
import io.mpos.util.hex

/**
 * Registered application provider identifiers: the first five bytes of an AID, naming the scheme.
 */
enum class Rid(val rid: HexString) {
    Visa(hex("A000000003")),
    Mastercard(hex("A000000004")),
    AmericanExpress(hex("A000000025"));

    companion object {
        /**
         * The scheme whose RID starts the AID found in the TLV data, or null when none matches.
         */
        @JvmStatic
        fun from(tlv: Iterable<TlvItem>): Rid? {
            val aid = aidFromTlv(tlv)
            if (aid.isEmpty()) return null
            return values().firstOrNull { aid.startsWith(it.rid) }
        }

        /**
         * The AID of the TLV data: the card's application identifier, else the dedicated file name,
         * else the terminal's application identifier; empty when none is present.
         */
        @JvmStatic
        fun aidFromTlv(tlv: Iterable<TlvItem>): HexString =
            Emv.ApplicationIdentifierCard.firstValueIn(tlv)
                ?: Emv.DedicatedFileName.firstValueIn(tlv)
                ?: Emv.ApplicationIdentifierTerminal.firstValueIn(tlv)
                ?: HexString.empty
    }
}
