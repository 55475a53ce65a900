package io.mpos.shared.tlv.items

import io.mpos.shared.tlv.references.Emv

/**
 *
 * Representation of TLV format item
 *
 */
sealed class TlvItem(open val tag: TlvTag) {
    /**
     * True for PRIVATE class tags or any tag listed in Emv.tagsWithSensitiveData.
     */
    fun isPrivateOrSensitive(): Boolean =
        tag.tagClass == TagClass.PRIVATE || Emv.tagsWithSensitiveData.contains(tag)
}
