/*
 * Builds a printer layout for a receipt from one SimpleReceipt. Each private property reads
 * receipt line items by key and turns them into Section.Text blocks. The fields getter then joins
 * those blocks in a fixed top-to-bottom order and ends with an eject. The blocks are built once,
 * in the order they are declared, when the object is constructed. The helpers they call read only
 * content and the width constant, so the order is safe. A missing key gives empty text rather than
 * an error, and an optional part that is absent becomes Section.Text.NoLine.
 */
package io.mpos.transactions.receipts

import io.mpos.transactions.receipts.ReceiptLineItemKey.*
import io.mpos.transactions.receipts.ReceiptLineItemKey.Companion.allClearingDetails
import io.mpos.transactions.receipts.ReceiptLineItemKey.Companion.allPaymentDetails

/**
 * content is the only data source, and every block below is derived from it when the object is
 * constructed.
 */
class BackendReceiptLayout(val content: SimpleReceipt) : PrintLayout() {

    companion object {
        /**
         * Only getFormattedText uses this width, to size the rule lines for signature, tip and
         * total.
         */
        private const val PAPER_MEDIUM_WIDTH = 29
    }

    /**
     * This is the heading at the top of the receipt; if RECEIPT_TYPE is missing, the heading text
     * is empty.
     */
    private val receiptType = Section.Text.Paragraph(
        text = getText(RECEIPT_TYPE),
        align = AccessoryPrinter.Align.CENTER,
        textStyle = Section.Text.TextStyle(style = AccessoryPrinter.Style.EMPHASIZE)
    )

    /**
     * The name gets its own large paragraph, and the address block is one centred paragraph with
     * one line per entry. City and zip share a line joined by a space, so "Berlin" and "10115"
     * give "Berlin 10115", and a missing city gives " 10115".
     */
    private val merchantInfo = listOf(
        Section.Text.Paragraph(
            text = getText(MERCHANT_DETAILS_PUBLIC_NAME),
            align = AccessoryPrinter.Align.CENTER,
            textStyle = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.Paragraph(
            text = listOf(
                getText(MERCHANT_DETAILS_ADDRESS),
                joinValues(listOf(MERCHANT_DETAILS_CITY, MERCHANT_DETAILS_ZIP)),
                getText(MERCHANT_DETAILS_COUNTRY),
                getText(MERCHANT_DETAILS_CONTACT),
                getText(MERCHANT_DETAILS_ADDITIONAL_INFORMATION)
            ),
            align = AccessoryPrinter.Align.CENTER
        )
    )

    /**
     * This is the default block when the receipt has no tip, cashback or surcharge: type, amount
     * and subject as one large centred paragraph.
     */
    private val transactionInfo = listOf(
        Section.Text.Paragraph(
            text = listOf(
                getText(TRANSACTION_TYPE),
                getText(AMOUNT_AND_CURRENCY),
                getText(SUBJECT)
            ),
            align = AccessoryPrinter.Align.CENTER,
            textStyle = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
        )
    )

    /**
     * With a tip, the amounts print as label and value pairs from getFieldValue, with the total
     * last and the subject below at normal size.
     */
    private val transactionInfoWithTip = listOf(
        Section.Text.Paragraph(
            text = getText(TRANSACTION_TYPE),
            align = AccessoryPrinter.Align.CENTER,
            textStyle = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.LabelValue(
            labelValues = listOf(
                getFieldValue(PURCHASE_AMOUNT_AND_CURRENCY),
                getFieldValue(INCLUDED_TIP_AMOUNT_AND_CURRENCY),
                getFieldValue(TOTAL_AMOUNT_AND_CURRENCY)
            ),

            style = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.Paragraph(
            text = getText(SUBJECT),
            align = AccessoryPrinter.Align.CENTER
        )
    )

    /**
     * This is the same shape as the tip variant, with the surcharge in place of the tip.
     */
    private val transactionInfoWithSurcharge = listOf(
        Section.Text.Paragraph(
            text = getText(TRANSACTION_TYPE),
            align = AccessoryPrinter.Align.CENTER,
            textStyle = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.LabelValue(
            labelValues = listOf(
                getFieldValue(PURCHASE_AMOUNT_AND_CURRENCY),
                getFieldValue(SURCHARGE_AMOUNT_AND_CURRENCY),
                getFieldValue(TOTAL_AMOUNT_AND_CURRENCY)
            ),

            style = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.Paragraph(
            text = getText(SUBJECT),
            align = AccessoryPrinter.Align.CENTER
        )
    )

    /**
     * This block shows the purchase, tip, surcharge and total pairs, in that order.
     */
    private val transactionInfoWithTipAndSurcharge = listOf(
        Section.Text.Paragraph(
            text = getText(TRANSACTION_TYPE),
            align = AccessoryPrinter.Align.CENTER,
            textStyle = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.LabelValue(
            labelValues = listOf(
                getFieldValue(PURCHASE_AMOUNT_AND_CURRENCY),
                getFieldValue(INCLUDED_TIP_AMOUNT_AND_CURRENCY),
                getFieldValue(SURCHARGE_AMOUNT_AND_CURRENCY),
                getFieldValue(TOTAL_AMOUNT_AND_CURRENCY)
            ),

            style = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.Paragraph(
            text = getText(SUBJECT),
            align = AccessoryPrinter.Align.CENTER
        )
    )

    /**
     * For cashback, the total comes first as a right-aligned line above the purchase and cashback
     * breakdown, unlike the tip and surcharge variants, where the total is the last pair.
     */
    private val transactionInfoWithCashback = listOf(
        Section.Text.Paragraph(
            text = getText(TRANSACTION_TYPE),
            align = AccessoryPrinter.Align.CENTER,
            textStyle = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.Paragraph(
            text = getText(TOTAL_AMOUNT_AND_CURRENCY),
            align = AccessoryPrinter.Align.RIGHT,
            textStyle = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.LabelValue(
            labelValues = listOf(
                getFieldValue(PURCHASE_AMOUNT_AND_CURRENCY),
                getFieldValue(CASHBACK_AMOUNT_AND_CURRENCY)
            ),
            style = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.Paragraph(
            text = getText(SUBJECT),
            align = AccessoryPrinter.Align.CENTER
        )
    )

    /**
     * This is the cashback layout with a surcharge pair added after the cashback.
     */
    private val transactionInfoWithCashbackAndSurcharge = listOf(
        Section.Text.Paragraph(
            text = getText(TRANSACTION_TYPE),
            align = AccessoryPrinter.Align.CENTER,
            textStyle = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.Paragraph(
            text = getText(TOTAL_AMOUNT_AND_CURRENCY),
            align = AccessoryPrinter.Align.RIGHT,
            textStyle = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.LabelValue(
            labelValues = listOf(
                getFieldValue(PURCHASE_AMOUNT_AND_CURRENCY),
                getFieldValue(CASHBACK_AMOUNT_AND_CURRENCY),
                getFieldValue(SURCHARGE_AMOUNT_AND_CURRENCY)
            ),
            style = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
        ),
        Section.Text.Paragraph(
            text = getText(SUBJECT),
            align = AccessoryPrinter.Align.CENTER
        )
    )

    /**
     * Branches are checked top to bottom, so tip wins over cashback. With tip, cashback and
     * surcharge all set, the result is transactionInfoWithTipAndSurcharge, and no cashback lines
     * appear.
     */
    private val transactionInformation: List<Section.Text> = when {
        content.isTipIncluded && content.isSurchargeIncluded -> transactionInfoWithTipAndSurcharge
        content.isTipIncluded -> transactionInfoWithTip
        content.isCashbackIncluded && content.isSurchargeIncluded -> transactionInfoWithCashbackAndSurcharge
        content.isCashbackIncluded -> transactionInfoWithCashback
        content.isSurchargeIncluded -> transactionInfoWithSurcharge
        else -> transactionInfo
    }

    /**
     * The status line is always added, with empty text if STATUS_TEXT is missing.
     */
    private val statusText = Section.Text.Paragraph(
        text = getText(STATUS_TEXT),
        align = AccessoryPrinter.Align.CENTER,
        textStyle = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
    )

    /**
     * The test is on the item's presence, not its value. When the item is present, the reminder is
     * followed by its own blank line; otherwise a single NoLine keeps the list non-empty.
     */
    private val retentionReminder: List<Section.Text> = if (content.get(MESSAGES_RETENTION_REMINDER) != null) {
        listOf(
            Section.Text.Paragraph(
                text = getText(MESSAGES_RETENTION_REMINDER),
                align = AccessoryPrinter.Align.CENTER,
                textStyle = Section.Text.TextStyle(size = AccessoryPrinter.Size.LARGE)
            ),
            Section.Text.BlankLine
        )
    } else listOf(Section.Text.NoLine)

    /**
     * Each present payment detail becomes its own one-row LabelValue, in the order of
     * allPaymentDetails. Missing keys are dropped by mapNotNull, so none present gives an empty
     * list. The label is small and the value uses the default style.
     */
    private val paymentDetails = allPaymentDetails
        .mapNotNull { content.get(it) }
        .map { value ->
            Section.Text.LabelValue(
                listOf(
                    Section.Text.LabelValueWithStyle(
                        value = value.label,
                        style = Section.Text.TextStyle(size = AccessoryPrinter.Size.SMALL)
                    ) to Section.Text.LabelValueWithStyle(value = value.value)
                )
            )
        }

    /**
     * Unlike payment details, all present clearing items share one LabelValue section. It is still
     * added, with no rows, when none are present.
     */
    private val clearingDetails = Section.Text.LabelValue(
        allClearingDetails
            .mapNotNull { content.get(it) }
            .map { value ->
                Section.Text.LabelValueWithStyle(
                    value = value.label,
                    style = Section.Text.TextStyle(size = AccessoryPrinter.Size.SMALL)
                ) to Section.Text.LabelValueWithStyle(value = value.value)
            }
    )

    /**
     * The DCC block depends only on the conversion rate item. When that item is present, the
     * converted amount and disclaimer still appear even if missing, as empty label and value
     * pairs.
     */
    private val dccDetails: Section.Text = if (content.get(DCC_CONVERSION_RATE) != null) {
        Section.Text.LabelValue(
            labelValues = listOf(
                getFieldValue(DCC_CONVERTED_AMOUNT_AND_CURRENCY),
                getFieldValue(DCC_CONVERSION_RATE),
                getFieldValue(DCC_DISCLAIMER)
            ),
            style = Section.Text.TextStyle(size = AccessoryPrinter.Size.SMALL)
        )
    } else Section.Text.NoLine

    /**
     * Rule lines come from getFormattedText. A label of "Tip" gives "Tip:" plus 29 - 3 - 1 = 25
     * underscores, 29 characters in all. A label of 28 characters or more gets no underscores.
     */
    private val signatureLines: Section.Text = if (content.isSignatureLineRequired)
        Section.Text.Paragraph(text = getFormattedText(SIGNATURE), align = AccessoryPrinter.Align.LEFT)
    else
        Section.Text.NoLine

    /**
     * The tip rule line depends on isTipLineRequired, and the fields getter adds a blank line
     * after it when the same flag is set.
     */
    private val tipLines: Section.Text = if (content.isTipLineRequired)
        Section.Text.Paragraph(text = getFormattedText(TIP), align = AccessoryPrinter.Align.LEFT)
    else
        Section.Text.NoLine

    /**
     * The total rule line uses the same isTipLineRequired flag as the tip line, so the two always
     * appear together.
     */
    private val totalLines: Section.Text = if (content.isTipLineRequired)
        Section.Text.Paragraph(text = getFormattedText(TOTAL), align = AccessoryPrinter.Align.LEFT)
    else
        Section.Text.NoLine

    /**
     * This checks for a non-null value, whereas the retention reminder only checks that the item
     * exists.
     */
    private val identifier: Section.Text = if (content.get(IDENTIFIER)?.value != null)
        Section.Text.Paragraph(
            text = getText(IDENTIFIER),
            align = AccessoryPrinter.Align.CENTER,
            textStyle = Section.Text.TextStyle(size = AccessoryPrinter.Size.SMALL)
        )
    else
        Section.Text.NoLine

    /**
     * Time and date share one row, with time in the label position and date in the value position,
     * both small.
     */
    private val dateTime = Section.Text.LabelValue(
        listOf(
            Section.Text.LabelValueWithStyle(value = getText(TIME), style = Section.Text.TextStyle(size = AccessoryPrinter.Size.SMALL))
                    to Section.Text.LabelValueWithStyle(value = getText(DATE), style = Section.Text.TextStyle(size = AccessoryPrinter.Size.SMALL))
        )
    )

    /**
     * The duplicate marker is always added to the list; with no DUPLICATE item its text is empty.
     */
    private val duplicate = Section.Text.Paragraph(
        text = getText(DUPLICATE),
        align = AccessoryPrinter.Align.CENTER
    )

    /**
     * The footer is left out both when the item is missing and when its value is an empty string,
     * because getText maps both to "".
     */
    private val footer: Section.Text = if (getText(RECEIPT_FOOTER) != "")
        Section.Text.Paragraph(
            text = getText(RECEIPT_FOOTER),
            align = AccessoryPrinter.Align.CENTER,
            textStyle = Section.Text.TextStyle(size = AccessoryPrinter.Size.MEDIUM)
        )
    else
        Section.Text.NoLine

    /**
     * Starting from an empty List<Section> lets + accept both single sections and lists, so each
     * operand is appended in order. A new list is built on every access. Each tip and total line
     * is followed by addSpaceForTipLines, and the eject always comes last.
     */
    override val fields: Iterable<Section>
        get() = listOf<Section>() +
                receiptType +
                merchantInfo +
                Section.Text.BlankLine +
                transactionInformation +
                statusText +
                Section.Text.BlankLine +
                retentionReminder +
                paymentDetails +
                Section.Text.BlankLine +
                clearingDetails +
                dccDetails +
                Section.Text.BlankLine +
                identifier +
                duplicate +
                tipLines +
                addSpaceForTipLines() +
                totalLines +
                addSpaceForTipLines() +
                signatureLines +
                Section.Text.BlankLine +
                dateTime +
                footer +
                Section.Eject

    /**
     * The spacer is a BlankLine only when the tip and total lines are printed, so the spacing
     * follows the same flag.
     */
    private fun addSpaceForTipLines(): Section.Text =
        if (content.isTipLineRequired) Section.Text.BlankLine else Section.Text.NoLine
    /**
     * A missing item and a null value both give "".
     */
    private fun getText(key: ReceiptLineItemKey) = content.get(key)?.value ?: ""

    // Label followed by an underscore line filling the paper width
    private fun getFormattedText(key: ReceiptLineItemKey): String =
        content.get(key)?.label?.let { it + ":" + "_".repeat((PAPER_MEDIUM_WIDTH - it.length - 1).coerceAtLeast(0)) }
            ?: ""

    /**
     * This returns a label to value pair, each defaulting to "" on its own. It feeds LabelValue
     * rows, where a missing item prints as an empty row.
     */
    private fun getFieldValue(key: ReceiptLineItemKey) =
        (content.get(key)?.label ?: "") to (content.get(key)?.value ?: "")

    /**
     * This concatenates getText for each key in list order with the divider between them; missing
     * keys still contribute an empty segment and their divider.
     */
    private fun joinValues(keys: List<ReceiptLineItemKey>, divider: String = " ") =
        keys.joinToString(divider) { key -> getText(key) }

}
