/*
 * Describes a printable receipt as an ordered sequence of sections (text blocks, images and
 * ejects) that subclasses supply through getFields. Text styles default to medium size and normal
 * style, and paragraphs default to left alignment. The description property turns a layout into a
 * one-line summary of how many sections of each kind it holds.
 */
package io.mpos.transactions.receipts

import java.io.File

abstract class PrintLayout {
    sealed class Section {
        sealed class Text : Section() {
            data class TextStyle(val size : AccessoryPrinter.Size = AccessoryPrinter.Size.MEDIUM,
                                 val style : AccessoryPrinter.Style = AccessoryPrinter.Style.NORMAL) {
                companion object {
                    val Default : TextStyle = TextStyle()
                }
            }

            data class LabelValueWithStyle(val text : String, val style : TextStyle = TextStyle())

            data class Paragraph(val text : List<String>, val align : AccessoryPrinter.Align = AccessoryPrinter.Align.LEFT,
                                 val style : TextStyle = TextStyle()) : Text() {
                /**
                 * Splits on line breaks, so "Total\nThank you" becomes a two-element paragraph
                 * that shares one alignment and style.
                 */
                constructor(text : String, align : AccessoryPrinter.Align = AccessoryPrinter.Align.LEFT, style : TextStyle = TextStyle())
                        : this(text.lines(), align, style)
            }
            data class LabelValue(val fields: List<Pair<LabelValueWithStyle, LabelValueWithStyle>>) : Text() {
                /**
                 * Builds a single row and applies commonStyle to both the label and the value.
                 */
                constructor(left : String, right : String, commonStyle: TextStyle)
                        : this(listOf(Pair(left, right)), commonStyle)
                constructor(fields : List<Pair<String, String>>, style: TextStyle)
                        : this(fields.map { Pair(LabelValueWithStyle(it.first, style),
                                                LabelValueWithStyle(it.second, style)) })
            }
            object BlankLine : Text()
            object Signature : Text()
            object NoLine: Text()
        }

        data class Image(val file: File): Section()

        /**
         * Declared as a Text subtype although nested directly in Section, so checks for
         * Section.Text also match it.
         */
        object Eject : Text()
    }

    abstract fun getFields(): Iterable<Section>

    val description: String get() {
        // Only layouts that are also a PrintLayoutFactory report fullDescription; every other
        // layout gets the counted summary.
        return if (this is PrintLayoutFactory) fullDescription else simpleDescription
    }

    private val simpleDescription : String get() {
        var countParagraph = 0
        var countLabelValue = 0
        var countImages = 0
        var countBarcode = 0
        var countBlankLines = 0
        var countEject = 0
        var countSignature = 0
        // Each access calls getFields again and walks the whole sequence; NoLine and any other
        // unlisted section fall into the empty branch and are not counted.
        getFields().forEach { sec ->
            when (sec) {
                is Section.Text.Paragraph -> countParagraph++
                is Section.Text.LabelValue -> countLabelValue++
                is Section.Image -> countImages++
                is Section.Text.BlankLine -> countBlankLines++
                is Section.Eject -> countEject++
                is Section.Text.Signature -> countSignature++
                else -> {}
            }
        }
        // For one paragraph and two blank lines this reads
        // "Paragraphs:1;LabelValues:0;Images:0;Barcodes:0;EmptyLines:2;Eject:0;Signature:0".
        return "Paragraphs:" + countParagraph + ";" +
                "LabelValues:" + countLabelValue + ";" +
                "Images:" + countImages + ";" +
                "Barcodes:" + countBarcode + ";" +
                "EmptyLines:" + countBlankLines + ";" +
                "Eject:" + countEject + ";" +
                "Signature:" + countSignature
    }
}
