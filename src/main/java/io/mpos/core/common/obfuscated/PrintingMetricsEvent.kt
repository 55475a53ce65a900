/*
 * Immutable record of one print attempt, flattened into a single bracketed string for metrics.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.AccessoryType

internal data class PrintingMetricsEvent(
    val transactionId: String?,
    val successful: Boolean,
    val receiptType: String,
    val accessoryType: AccessoryType,
    val printLayoutDescription: String
) {
    /**
     * Example: a null transactionId gives "[TransactionId:null;PrintSuccessful:true;…;" followed
     * by the layout description with no key.
     */
    fun toMetricsString(): String = "[TransactionId:$transactionId;" +
            "PrintSuccessful:$successful;" +
            "ReceiptType:$receiptType;" +
            "AccessoryType:$accessoryType;" +
            "$printLayoutDescription]"
}
