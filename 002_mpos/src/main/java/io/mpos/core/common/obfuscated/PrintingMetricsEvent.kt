/*
 * Outcome of one print attempt for metrics; describe renders it as one bracketed,
 * semicolon-separated line with the layout description appended last without a label.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.AccessoryType

internal data class PrintingMetricsEvent(
    val transactionId: TransactionId?,
    val successful: Boolean,
    val receiptType: String,
    val accessoryType: AccessoryType,
    val printLayoutDescription: String,
) {
    fun describe(): String {
        return "[TransactionId:$transactionId;" +
            "PrintSuccessful:$successful;" +
            "ReceiptType:$receiptType;" +
            "AccessoryType:$accessoryType;" +
            "$printLayoutDescription]"
    }
}
