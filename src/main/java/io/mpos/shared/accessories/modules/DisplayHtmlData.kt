/*
 * Holds display text lines, footer text and a type; the Builder turns its text array into a list,
 * and text rebuilds an array from that list.
 */
package io.mpos.shared.accessories.modules

data class DisplayHtmlData constructor(
        private val textInternal: List<String>?,
        val footerText: String,
        val htmlType: DisplayHtmlDataType) {

    class Builder(private val text: Array<String>?, private val typeHtml: DisplayHtmlDataType) {
        private var footerText: String = ""

        fun setFooterText(footerText: String) = apply { this.footerText = footerText }
        fun build() = DisplayHtmlData(this.text?.toList(), this.footerText, this.typeHtml)
    }

    /**
     * Built once from the list, and null when the list is null; data class equality compares only
     * the list, since this property is outside the constructor.
     */
    val text: Array<String>? = textInternal?.toTypedArray()
}
