/*
 * Builds the command that asks the terminal to show an HTML resource with named fields, and lists
 * the standard display types. The resource path goes first, followed by one key item and one value
 * item for each parameter.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.shared.accessories.modules.DisplayHtmlDataType.StandardType
import io.mpos.specs.iso7816.ApduCommand
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand

import kotlin.reflect.KClass

class DisplayHtmlCommand2(private val fileName: String,
                          private val parameters: Map<String, String>) : ApduCommandSource {

    override fun buildCommand(): ApduCommand {
        val params = TagMpiVipaTemplateCommand()
        params.addItem(VipaHtmlResourcePath.fromString(fileName))
        // Pairs follow the map's iteration order, so an insertion-ordered map sends its fields in
        // the order they were added.
        for ((paramName, paramValue) in parameters) {
            params.addItem(VipaHtmlFieldKey.fromString(paramName))
            params.addItem(VipaHtmlFieldValue.fromString(paramValue))
        }
        // The header bytes are fixed; only the serialized template changes between calls.
        return ApduCommand(0xD2.toByte(),
                0xE0.toByte(),
                0x00, 0x01, params.serialize())
    }

    companion object {
        @JvmStatic
        fun getDisplayTypeClasses(): List<KClass<out StandardType>> = displayTypeClasses

        /**
         * Holds five classes in a fixed order.
         */
        private val displayTypeClasses : List<KClass<out StandardType>> = listOf(
                StandardType.Processing::class,
                StandardType.ResultType.Approved::class,
                StandardType.ResultType.Declined::class,
                StandardType.RemoveCard::class,
                StandardType.PresentCard::class
        )
    }
}
