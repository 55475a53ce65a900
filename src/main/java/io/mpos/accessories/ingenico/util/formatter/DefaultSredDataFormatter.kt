/*
 * Builds SRED payloads as serialized TLV hex from a KSN-with-extension and track 2. Magstripe and
 * contact differ only in the track 2 tag, and both split the KSN at the same 10-unit boundary as
 * ksn.
 */
package io.mpos.accessories.ingenico.util.formatter

import io.mpos.tlv.items.TlvItem
import io.mpos.tlv.items.serialize
import io.mpos.tlv.references.Sydatra
import io.mpos.util.HexString
import io.mpos.util.toHexString

object DefaultSredDataFormatter : SredDataFormatterI {

    override fun magstripe(ksnWithExtension: HexString, track2: HexString): HexString {
        val tlvItems = mutableListOf<TlvItem>()
        // Added only when the input exceeds 10 units, so an exactly-10-unit KSN yields a payload
        // with just the track 2 item.
        extractKsnExtension(ksnWithExtension)?.let { tlvItems.add(Sydatra.KsnExtension.tlv(it)) }
        tlvItems.add(Sydatra.MagstripeTrack2.tlv(track2))
        return tlvItems.serialize().toHexString()
    }

    override fun contact(ksnWithExtension: HexString, track2: HexString): HexString {
        val tlvItems = mutableListOf<TlvItem>()
        extractKsnExtension(ksnWithExtension)?.let { tlvItems.add(Sydatra.KsnExtension.tlv(it)) }
        tlvItems.add(Sydatra.IccTrack2.tlv(track2))
        return tlvItems.serialize().toHexString()
    }

    override fun ksn(ksnWithExtension: HexString): HexString? =
            if (ksnWithExtension.length >= 10) {
                ksnWithExtension.splitFromStart(10).first
            } else null

    private fun extractKsnExtension(ksnWithExtension: HexString): HexString? =
            // whatever follows the first 10 units is the KSN extension, if present
            if (ksnWithExtension.length > 10) {
                ksnWithExtension.splitFromStart(10).second
            } else null
}
