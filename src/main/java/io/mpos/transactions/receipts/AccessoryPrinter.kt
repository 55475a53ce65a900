package io.mpos.transactions.receipts

/**
 *
 * Interface to support receipt printing.
 */
interface AccessoryPrinter {

    /**
     *
     * Appends the given text to the printer content.
     * @param text the text to print
     */
    fun text(text: String)

    /**
     *
     * Appends a line feed symbol to the printer content.
     */
    fun lineFeed()

    /**
     *
     * Sets the size for the following text content.
     */
    fun size(size: Size)

    /**
     *
     * Sets the style for the following text content.
     */
    fun style(style: Style)

    /**
     *
     * Sets the alignment for the following text content.
     */
    fun align(align: Align)

    /**
     *
     * Adds a barcode text to the printer content.
     * @param type the barcode type supported by the implementation
     */
    fun barcode(type: Int, blockSize: Int, content: String)

    /**
     *
     * Adds signature placeholder to the printer content.
     */
    fun signature()

    /**
     *
     * Ejects the paper so the printed content becomes available.
     */
    fun eject()

    /**
     *
     * Builds your prepared printer content ready for printing to the peripheral.
     */
    fun build(): String

    /**
     *
     * Paper widths per text size.
     */
    val paperWidths: Map<Size, Int>

    /**
     * Keys of paperWidths; looking up a size the implementation left out of the map returns null.
     */
    enum class Size {
        SMALL,
        MEDIUM,
        LARGE
    }

    /**
     * Passed to style(); only text appended afterwards is affected, so set it before calling
     * text().
     */
    enum class Style {
        NORMAL,
        BOLD,
        ITALIC,
        EMPHASIZE
    }

    /**
     * Like size and style, alignment applies to text appended after the call.
     */
    enum class Align {
        LEFT,
        CENTER,
        RIGHT
    }
}
