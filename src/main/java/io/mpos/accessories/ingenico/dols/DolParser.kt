/*
 * Splits a concatenated data blob into TLV items by walking an ordered list of references that
 * share one HexStringBuffer cursor, so the reference order must match the data order. Each value
 * is sized, trimmed and checked against a placeholder before it becomes a TlvPrimitiveItem, and
 * any unconsumed data is returned with the items.
 */
package io.mpos.accessories.ingenico.dols

import io.mpos.platform.logging.kLog
import io.mpos.tlv.items.TlvItem
import io.mpos.tlv.items.TlvPrimitiveItem
import io.mpos.tlv.items.TlvTag
import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Ingenico
import io.mpos.tlv.references.TlvDataLength
import io.mpos.tlv.references.TlvReference
import io.mpos.tlv.references.Visa
import io.mpos.util.HexString
import io.mpos.util.HexStringBuffer
import io.mpos.util.hex
import io.mpos.util.toInt

object DolParser {

    /**
     * The length of these tags is read from a prefix in the data, even when their reference
     * declares a non-flexible length.
     */
    private val dataLengthTags: Set<TlvTag> = setOf(
            Emv.DedicatedFileName.tag,
            Emv.ApplicationIdentifierTerminal.tag,
            Emv.ApplicationIdentifierCard.tag,
            Emv.Track2EquivalentData.tag,
            Emv.IssuerApplicationData.tag,
            Emv.CardholderVerificationMethodList.tag,
            Visa.CustomerExclusiveData.tag
    )

    /**
     * These tags have their trailing 00 padding removed, unless their reference has a Fixed
     * length.
     */
    private val trimmedTags: Set<TlvTag> = setOf(
            Emv.ApplicationLabel.tag,
            Emv.ApplicationPreferredLabel.tag,
            Emv.CardHolderName.tag
    )

    /**
     * These per-tag values mean "no data", so an exact match is dropped instead of emitted.
     */
    private val placeholderValues: Map<TlvTag, HexString> = mapOf(
        Ingenico.OnlinePin.tag to "0000000000000000".hex(),
        Ingenico.OnlinePinKsn.tag to "00000000000000000000".hex(),
        Emv.PanSequenceNumber.tag to "FF".hex()
        )

    fun parseDolData(data: HexString, tlvReferences: Iterable<TlvReference>): Pair<List<TlvItem>, HexString> {
        val iterator = HexStringBuffer(data)
        val tlvItems = mutableListOf<TlvItem>()
        for (tlvReference in tlvReferences) {
            // Reading the prefix advances the cursor, so the value starts right after the prefix.
            val dataLength = if (tlvReference.length is TlvDataLength.Flexible || tlvReference.tag in dataLengthTags) {
                // the length is encoded in the data itself
                iterator.next(2).toInt()
            } else {
                // For a fixed-size field, the top of the declared range is used, so a range ending
                // at 8 reads next(8).
                tlvReference.length.range.last
            }

            // A zero prefix consumes nothing beyond the prefix itself and yields no item.
            if (dataLength <= 0) {
                kLog.debug("DolParser", "${tlvReference.tag} (${tlvReference.shortDescription}) (skipped, length == 0)")
            } else if (dataLength > iterator.size) {
                kLog.debug("DolParser", "Expected to read $dataLength bytes, but only ${iterator.size} remaining, (${tlvReference.tag}: ${tlvReference.shortDescription})")
                // Parsing stops at the first oversized field; earlier items are kept and the
                // unread data comes back as remaining.
                break
            } else {
                val value = stripPadding(iterator.next(dataLength), tlvReference)

                // An empty result, whether from trimming or from a placeholder match, produces no
                // item.
                dropPlaceholder(value, tlvReference.tag).also { data ->
                    if (!data.isEmpty()) {
                        kLog.debug("DolParser", "${tlvReference.tag} $data (${tlvReference.shortDescription})")
                        tlvItems.add(TlvPrimitiveItem(tlvReference.tag, data))
                    } else {
                        kLog.debug("DolParser", "${tlvReference.tag} (${tlvReference.shortDescription}) (skipped, no data returned or removed after stripping)")
                    }
                }
            }
        }

        val remaining = iterator.remaining()
        if (!remaining.isEmpty()) {
            kLog.debug("DolParser", "After parsing all DOLs we have unprocessed data: '$remaining'")
        }

        return tlvItems to remaining
    }

    /**
     * Only a non-Fixed reference whose tag is in trimmedTags and not in dataLengthTags loses its
     * trailing 00s; every other value is returned unchanged.
     */
    private fun stripPadding(value: HexString, tlvReference: TlvReference): HexString {
        return when {
            tlvReference.length is TlvDataLength.Fixed -> value
            tlvReference.tag in dataLengthTags -> value
            tlvReference.tag in trimmedTags -> value.trimEnd("00".hex())
            else -> value
        }
    }

    private fun dropPlaceholder(value: HexString, tag: TlvTag): HexString {
        val placeholder = placeholderValues[tag]
        return if (placeholder != null) {
            if (placeholder == value) {
                HexString.empty
            } else {
                value
            }
        } else {
            value
        }
    }
}
