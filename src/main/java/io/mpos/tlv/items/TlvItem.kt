/*
 * Sealed TLV item base; a private-class tag or a tag listed among the EMV sensitive tags marks an
 * item as sensitive.
 */
package io.mpos.tlv.items

import io.mpos.tlv.references.Emv

sealed class TlvItem(open val tag: TlvTag) {
    fun isPrivateOrSensitive(): Boolean {
        return (this.tag.tagClass == TagClass.PRIVATE) ||
                Emv.tagsWithSensitiveData.contains(this.tag)
    }
}
