package io.mpos.accessories.vipa.obfuscated

import io.mpos.specs.bertlv.ConstructedTlv
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.helper.ByteHelper

/**
 * One tag of a response template, with the tags that must stand inside it.
 */
class CommandStep(tag: Int, vararg val children: CommandStep) {
    val tagBytes: ByteArray = ByteHelper.intToStrippedByteArray(tag)

    /**
     * True when the object has this step's tag and, for each child step, holds an item that
     * matches it.
     */
    fun matches(tlv: TlvObject): Boolean {
        if (!tagBytes.contentEquals(tlv.tagBytes)) {
            return false
        }
        if (children.isEmpty()) {
            return true
        }
        val items = (tlv as? ConstructedTlv)?.items ?: return false
        return children.all { child -> items.any { child.matches(it) } }
    }
}
