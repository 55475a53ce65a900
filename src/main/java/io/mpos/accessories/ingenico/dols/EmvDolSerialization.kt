/*
 * Pairs each of the three DOLs from dolRegistry with a serializer for its tag list and a parser
 * for the matching data, so parsing follows the same list that was sent.
 */
package io.mpos.accessories.ingenico.dols

import io.mpos.tlv.items.TlvItem
import io.mpos.util.HexString

abstract class EmvDolSerialization {
    abstract val dolRegistry: DolRegistry

    /**
     * Subclasses apply this to the online and response results, but not to the amount results.
     */
    abstract fun sanitize(tlv: List<TlvItem>): List<TlvItem>

    // region AMOUNT_DOL
    fun parseAmountDolData(data: HexString): List<TlvItem> {
        // All three parsers discard any remaining unparsed data.
        val (tlvItems, _) = DolParser.parseDolData(data, dolRegistry.amountDol)
        return tlvItems
    }

    fun serializeAmountDolTags(): HexString {
        return DolSerializer.serializeDolTags(dolRegistry.amountDol)
    }
    // endregion

    // region DOL_ONLINE
    fun parseOnlineDolData(data: HexString): List<TlvItem> {
        val (tlvItems, _) = DolParser.parseDolData(data, dolRegistry.onlineDol)
        return sanitize(tlvItems)
    }

    fun serializeOnlineDolTags(): HexString {
        return DolSerializer.serializeDolTags(dolRegistry.onlineDol)
    }
    // endregion

    // region RESPONSE_DOL
    fun parseResponseDolData(data: HexString): List<TlvItem> {
        val (tlvItems, _) = DolParser.parseDolData(data, dolRegistry.responseDol)
        return sanitize(tlvItems)
    }

    fun serializeResponseDolTags(): HexString {
        return DolSerializer.serializeDolTags(dolRegistry.responseDol)
    }
    // endregion
}
