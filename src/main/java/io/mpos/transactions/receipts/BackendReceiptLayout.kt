/*
 * Turns a SimpleReceipt into an ordered list of printer sections. Each private property is built
 * once, when the object is constructed, by looking up receipt line items by key and wrapping them
 * in Paragraph or LabelValue sections with alignment and size. Missing items become empty strings,
 * and optional blocks collapse to NoLine. getFields then stitches the blocks together in a fixed
 * order with blank-line spacers and ends with Eject.
 */
package io.mpos.transactions.receipts

import io.mpos.transactions.receipts.AccessoryPrinter.Align
import io.mpos.transactions.receipts.AccessoryPrinter.Size
import io.mpos.transactions.receipts.PrintLayout.Section
import io.mpos.transactions.receipts.PrintLayout.Section.Eject
import io.mpos.transactions.receipts.PrintLayout.Section.Text.BlankLine
import io.mpos.transactions.receipts.PrintLayout.Section.Text.LabelValue
import io.mpos.transactions.receipts.PrintLayout.Section.Text.LabelValueWithStyle
import io.mpos.transactions.receipts.PrintLayout.Section.Text.NoLine
import io.mpos.transactions.receipts.PrintLayout.Section.Text.Paragraph
import io.mpos.transactions.receipts.PrintLayout.Section.Text.Signature
import io.mpos.transactions.receipts.PrintLayout.Section.Text.TextStyle as Style

/**
 * All section properties read content in their initializers, so the receipt must be fully
 * populated before this layout is created. Later changes to content are not reflected because the
 * built strings are kept in vals.
 */
class BackendReceiptLayout(val content: SimpleReceipt) : PrintLayout() {

    /**
     * A missing item or a null value both yield "", so sections never receive null text.
     */
    private fun getText(key: ReceiptLineItemKey): String {
        return content.get(key)?.value ?: ""
    }

    /**
     * Label and value each fall back to "" on their own, so an item with a label but a null value
     * gives (label, "").
     */
    private fun getFieldValue(key: ReceiptLineItemKey): Pair<String, String> {
        val label = content.get(key)?.label ?: ""
        val value = content.get(key)?.value ?: ""
        return Pair(label, value)
    }

    /**
     * Missing keys still contribute an empty string between separators. For example, ZIP "10115"
     * with no CITY item gives "10115 " with a trailing space.
     */
    private fun joinValues(keys: List<ReceiptLineItemKey>, separator: String = " "): String {
        return keys.joinToString(separator = separator, transform = ::getText)
    }

    /*
     * Receipt type
     */
    private val receiptType = Paragraph(
        text = getText(ReceiptLineItemKey.RECEIPT_TYPE),
        align = Align.CENTER,
        style = Style(
            style = AccessoryPrinter.Style.EMPHASIZE
        )
    )

    /*
     * Merchant Info
     */
    private val merchantInfo = listOf(
        Paragraph(
            align = Align.CENTER,
            style = Style(
                size = Size.LARGE
            ),
            text = getText(ReceiptLineItemKey.MERCHANT_DETAILS_PUBLIC_NAME)
        ),
        Paragraph(
            align = Align.CENTER,
            text = listOf(
                getText(ReceiptLineItemKey.MERCHANT_DETAILS_ADDRESS),
                listOf(ReceiptLineItemKey.MERCHANT_DETAILS_ZIP, ReceiptLineItemKey.MERCHANT_DETAILS_CITY).let(::joinValues),
                getText(ReceiptLineItemKey.MERCHANT_DETAILS_COUNTRY),
                getText(ReceiptLineItemKey.MERCHANT_DETAILS_CONTACT),
                getText(ReceiptLineItemKey.MERCHANT_DETAILS_ADDITIONAL_INFORMATION),
            )
        )
    )

    /*
     * Transaction info
     */

    private val transactionInfo = listOf(
        Paragraph(
            align = Align.CENTER,
            style = Style(size = Size.LARGE),
            text = listOf(
                getText(ReceiptLineItemKey.TRANSACTION_TYPE),
                getText(ReceiptLineItemKey.AMOUNT_AND_CURRENCY),
                getText(ReceiptLineItemKey.SUBJECT)
            ),
        )
    )

    /**
     * In the tip variant, purchase, included tip and total are printed as large label/value rows
     * under a centred transaction type, with the subject in normal size below.
     */
    private val transactionInfoWithTip = listOf(
        Paragraph(
            align = Align.CENTER,
            style = Style(size = Size.LARGE),
            text = getText(ReceiptLineItemKey.TRANSACTION_TYPE)
        ),
        LabelValue(
            style = Style(size = Size.LARGE),
            fields = listOf(
                getFieldValue(ReceiptLineItemKey.PURCHASE_AMOUNT_AND_CURRENCY),
                getFieldValue(ReceiptLineItemKey.INCLUDED_TIP_AMOUNT_AND_CURRENCY),
                getFieldValue(ReceiptLineItemKey.TOTAL_AMOUNT_AND_CURRENCY),

                )
        ),
        Paragraph(
            align = Align.CENTER,
            text = getText(ReceiptLineItemKey.SUBJECT)
        )
    )

    /**
     * In the cashback variant, the total is printed alone and right-aligned above the purchase and
     * cashback rows, instead of as a labelled row.
     */
    private val transactionInfoWithCashback = listOf(
        Paragraph(
            align = Align.CENTER,
            style = Style(size = Size.LARGE),
            text = getText(ReceiptLineItemKey.TRANSACTION_TYPE)
        ),
        Paragraph(
            align = Align.RIGHT,
            style = Style(size = Size.LARGE),
            text = getText(ReceiptLineItemKey.TOTAL_AMOUNT_AND_CURRENCY)
        ),
        LabelValue(
            style = Style(size = Size.LARGE),
            fields = listOf(
                getFieldValue(ReceiptLineItemKey.PURCHASE_AMOUNT_AND_CURRENCY),
                getFieldValue(ReceiptLineItemKey.CASHBACK_AMOUNT_AND_CURRENCY),
            )
        ),
        Paragraph(
            align = Align.CENTER,
            text = getText(ReceiptLineItemKey.SUBJECT)
        )
    )

    /**
     * Tip is checked first, so a receipt flagged for both tip and cashback gets the tip layout.
     * Only the selected list is emitted by getFields, although all three are built.
     */
    private val transactionInformation = if (content.isTipIncluded()) {
        transactionInfoWithTip
    } else if (content.isCashbackIncluded()) {
        transactionInfoWithCashback
    } else {
        transactionInfo
    }

    /*
     * Status text
     */
    private val statusText = Paragraph(
        align = Align.CENTER,
        style = Style(
            size = Size.LARGE
        ),
        text = getText(ReceiptLineItemKey.STATUS_TEXT)
    )

    /*
     * Payment Details
     */
    private val paymentDetails = ReceiptLineItemKey.allPaymentDetails.mapNotNull { content.get(it) }.map {
        // Each present payment detail becomes its own LabelValue section with a small label and a
        // default-style value. mapNotNull drops keys with no item and keeps the order of
        // allPaymentDetails.
        LabelValue(
            fields = listOf(
                (LabelValueWithStyle(
                    style = Style(size = Size.SMALL),
                    text = it.label
                )
                        to LabelValueWithStyle(
                    text = it.value
                ))
            ),
        )

    }

    /*
     * Clearing details
     */
    private val clearingDetails = LabelValue(
        fields = ReceiptLineItemKey.allClearingDetails
            .mapNotNull { content.get(it) }
            .map { LabelValueWithStyle(style = Style(size = Size.SMALL), text = it.label) to LabelValueWithStyle(text = it.value) }
    )

    /*
     * DCC details
     */
    private val dccDetails = if (content.get(ReceiptLineItemKey.DCC_CONVERSION_RATE) != null) {
        // The whole DCC block depends only on the conversion rate being present. If the converted
        // amount or disclaimer is missing, it still prints as an empty ("", "") row.
        LabelValue(
            style = Style(
                size = Size.SMALL,
            ),
            fields = listOf(
                ReceiptLineItemKey.DCC_CONVERTED_AMOUNT_AND_CURRENCY.let(::getFieldValue),
                ReceiptLineItemKey.DCC_CONVERSION_RATE.let(::getFieldValue),
                ReceiptLineItemKey.DCC_DISCLAIMER.let(::getFieldValue),
            )
        )
    } else {
        // NoLine fills the slot so getFields can add every block unconditionally.
        NoLine
    }
    /*
     * Signature
     */
    private val signatureLines = if (content.isSignatureLineRequired()) Signature else NoLine

    /*
     * Transaction identifier
     */
    private val identifier = if (content.get(ReceiptLineItemKey.IDENTIFIER)?.value != null) {
        // The test is on a non-null value, so an identifier item with an empty value still
        // produces a centred empty paragraph.
        Paragraph(
            align = Align.CENTER,
            text = getText(ReceiptLineItemKey.IDENTIFIER)
        )
    } else {
        NoLine
    }


    /*
     * Duplicate text
     */

    private val duplicate = Paragraph(
        align = Align.CENTER,
        text = getText(ReceiptLineItemKey.DUPLICATE)
    )


    /*
     * Time and date
     */
    private val dateTime = LabelValue(
        fields = listOf(
            (LabelValueWithStyle(style = Style(size = Size.SMALL), text = getText(ReceiptLineItemKey.TIME)) to
                    LabelValueWithStyle(style = Style(size = Size.SMALL), text = getText(ReceiptLineItemKey.DATE))
                    ))
    )

    /*
     * Footer
     */
    private val footer = if (getText(ReceiptLineItemKey.RECEIPT_FOOTER) != "") {
        // Going through getText means both a missing footer item and an empty footer value skip
        // the footer.
        Paragraph(
            align = Align.CENTER,
            style = Style(size = Size.MEDIUM),
            text = getText(ReceiptLineItemKey.RECEIPT_FOOTER)
        )
    } else {
        NoLine
    }

    /**
     * Sections are assembled in a fixed order. Adding a list (merchantInfo,
     * transactionInformation, paymentDetails) appends its elements one by one, while single
     * sections are appended as-is. statusText and duplicate are always included, even when their
     * text is empty. Eject is always last.
     */
    override fun getFields(): Iterable<Section> = emptyList<Section>()
        .plus(receiptType)
        .plus(merchantInfo)
        .plus(BlankLine)
        .plus(transactionInformation)
        .plus(BlankLine)
        .plus(BlankLine)
        .plus(statusText)
        .plus(BlankLine)
        .plus(BlankLine)
        .plus(paymentDetails)
        .plus(BlankLine)
        .plus(clearingDetails)
        .plus(dccDetails)
        .plus(signatureLines)
        .plus(identifier)
        .plus(duplicate)
        .plus(dateTime)
        .plus(footer)
        .plus(Eject)
}
