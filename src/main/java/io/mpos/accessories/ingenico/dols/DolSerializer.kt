/*
 * Builds a DOL request that lists each reference's tag followed by its expected length, in
 * reference order.
 */
package io.mpos.accessories.ingenico.dols

import io.mpos.tlv.references.TlvDataLength
import io.mpos.tlv.references.TlvReference
import io.mpos.util.HexString
import io.mpos.util.toHexString

object DolSerializer {
    fun serializeDolTags(dol: Iterable<TlvReference>): HexString {
        return dol.fold(HexString.empty) { dolTags, tlvReference ->
            val dataLength = (if (tlvReference.length is TlvDataLength.Flexible) {
                0
            } else {
                tlvReference.length.range.endInclusive
            }).toInt()

            dolTags + tlvReference.tag.value + dataLength.toHexString()
        }
    }
}
