/*
 * Rewrites a contactless TLV list to suit the card scheme. sanitize picks the scheme with
 * Rid.from, then copies the list and edits only the copy. In the copy, items holding the generic
 * form of the conflicting 9F6E, 9F6C and 9F69 tags are removed and then either re-added in the
 * scheme's own format or left out. Replacements are appended, so they move to the end of the list.
 */
package io.mpos.accessories.ingenico.dols

import io.mpos.shared.transactions.Rid
import io.mpos.tlv.items.TlvItem
import io.mpos.tlv.items.TlvPrimitiveItem
import io.mpos.tlv.references.Conflicting9F69
import io.mpos.tlv.references.Conflicting9F6C
import io.mpos.tlv.references.Conflicting9F6E
import io.mpos.tlv.references.Ingenico
import io.mpos.tlv.references.TlvDataLength
import io.mpos.tlv.references.TlvReference
import io.mpos.util.PaddingStyle
import io.mpos.util.cutPadding

object ContactlessDolSerialization : EmvDolSerialization() {
    override val dolRegistry = ContactlessDolRegistry

    override fun sanitize(tlv: List<TlvItem>): List<TlvItem> {
        // Any other scheme returns the input list itself, not a copy.
        return when (Rid.from(tlv)) {
            Rid.Mastercard -> sanitizeMastercard(tlv)
            Rid.Visa -> sanitizeVisa(tlv)
            Rid.AmericanExpress -> sanitizeAmex(tlv)
            else -> tlv
        }
    }

    private fun sanitizeMastercard(list: List<TlvItem>): List<TlvItem> {
        var result = list.toMutableList()

        // When present, the Ingenico length value caps the Mastercard 9F6E value, and the length
        // item is then removed from the result.
        val payPassDataLength = Ingenico.PayPassThirdPartyDataLength.firstValueIn(result)?.toLong()
        if (payPassDataLength != null) {
            truncateItem(Conflicting9F6E.mastercard, payPassDataLength, result)
            removeItem(Ingenico.PayPassThirdPartyDataLength, result)
        }

        // For Mastercard, 9F6E is not converted from its generic form; it is changed only by the
        // length cap above.
        replaceItemWithFormat(Conflicting9F6C.generic, Conflicting9F6C.mastercard, result)
        replaceItemWithFormat(Conflicting9F69.generic, Conflicting9F69.mastercard, result)

        return result
    }

    private fun sanitizeVisa(list: List<TlvItem>): List<TlvItem> {
        val result = list.toMutableList()
        replaceItemWithFormat(Conflicting9F6E.generic, Conflicting9F6E.visa, result)
        replaceItemWithFormat(Conflicting9F6C.generic, Conflicting9F6C.visa, result)
        replaceItemWithFormat(Conflicting9F69.generic, Conflicting9F69.visa, result)
        return result
    }

    private fun sanitizeAmex(list: List<TlvItem>): List<TlvItem> {
        val result = list.toMutableList()
        replaceItemWithFormat(Conflicting9F6E.generic, Conflicting9F6E.amex, result)
        // Amex keeps only a reformatted 9F6E; it drops the generic 9F6C and 9F69.
        removeItem(Conflicting9F6C.generic, result)
        removeItem(Conflicting9F69.generic, result)
        return result
    }

    private fun removeItem(reference: TlvReference, list: MutableList<TlvItem>) {
        list.remove(reference.firstItemIn(list))
    }

    /**
     * Items that are missing or not primitive are left as they are. Fixed and Ranged formats pass
     * the value through cutPadding, using the format's maximum length and Back style; Flexible
     * keeps the value whole.
     */
    private fun replaceItemWithFormat(reference: TlvReference, newFormat: TlvReference, list: MutableList<TlvItem>) {
        val item = reference.firstItemIn(list)
        if (item is TlvPrimitiveItem) {
            list.remove(item)

            val data = when (newFormat.length) {
                is TlvDataLength.Fixed, is TlvDataLength.Ranged -> item.value.cutPadding(newFormat.length.range.endInclusive, PaddingStyle.Back)
                TlvDataLength.Flexible -> item.value
            }

            list.add(newFormat.tlv(data))
        }
    }

    /**
     * Replaces the first primitive match with its value cut by substringUpTo, keeping the same
     * reference. The Long length is narrowed with toInt().
     */
    private fun truncateItem(reference: TlvReference, length: Long?, list: MutableList<TlvItem>) {
        if (length == null) return
        val item = reference.firstItemIn(list)
        if (item is TlvPrimitiveItem) {
            list.remove(item)
            list.add(reference.tlv(item.value.substringUpTo(length.toInt())))
        }
    }
}
