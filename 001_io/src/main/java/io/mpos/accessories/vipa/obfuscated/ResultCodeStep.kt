/*
 * Describes a solicited VIPA command whose response holds the key, value and display-result tags
 * in that order. The companion reads the result code out of such a response.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.shared.hexstring.toInt
import io.mpos.specs.bertlv.PrimitiveTlv
import io.mpos.specs.bertlv.TlvObject

class ResultCodeStep : VipaCommand {

    override fun getResultType(): VipaCommand.ResponseType {
        return VipaCommand.ResponseType.SOLICITED
    }

    override fun getSequence(): CommandSequence {
        return CommandSequence(
            arrayOf(
                CommandStep(VipaHtmlFieldKey.TAG_INT),
                CommandStep(VipaHtmlFieldValue.TAG_INT),
                CommandStep(HtmlDisplayResult.TAG_INT)
            )
        )
    }

    companion object {

        /**
         * Returns null when the display-result tag is missing, not primitive or empty. Otherwise
         * toByte keeps only the low eight bits of the converted value.
         */
        fun extractResultCode(response: TlvObject): Byte? {
            val resultTag = VipaAccessoryHandler.findItemByTag(response, HtmlDisplayResult.TAG_BYTES)

            if (resultTag is PrimitiveTlv) {
                val value = resultTag.getValue()

                if (value.isNotEmpty()) {
                    return value.toInt().toByte()
                }
            }

            return null
        }
    }
}
