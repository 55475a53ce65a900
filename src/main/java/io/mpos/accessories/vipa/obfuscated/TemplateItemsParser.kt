package io.mpos.accessories.vipa.obfuscated

import io.mpos.specs.bertlv.TlvObject

/**
 * A response definition whose template carries card or transaction data items.
 */
interface TemplateItemsParser : VipaCommand {
    /** The items of the template in the response, or null when the response has none. */
    fun extractItems(tlv: TlvObject): List<TlvObject>?
}
