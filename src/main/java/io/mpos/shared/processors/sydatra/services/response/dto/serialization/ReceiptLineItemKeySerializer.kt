/*
 * Maps ReceiptLineItemKey constants to and from their getKey() strings, and falls back to UNKNOWN
 * for unmatched input.
 */
package io.mpos.shared.processors.sydatra.services.response.dto.serialization

import io.mpos.transactions.receipts.ReceiptLineItemKey

internal object ReceiptLineItemKeySerializer:
    EnumStringSerializer<ReceiptLineItemKey>(ReceiptLineItemKey::class.java) {

    /**
     * Built once, on first use. If two constants share a key, the later one wins.
     */
    private val valuesMap: Map<String, ReceiptLineItemKey> by lazy {
        ReceiptLineItemKey.values().map { it.getKey() to it }.toMap()
    }

    override fun getFallbackValue(): ReceiptLineItemKey {
        return ReceiptLineItemKey.UNKNOWN
    }

    override fun serialize(enumValue: ReceiptLineItemKey?): String? {
        return enumValue?.getKey()
    }

    override fun deserialize(enumString: String?): ReceiptLineItemKey {
        // Null and unrecognized strings both give UNKNOWN, so deserialization never throws here.
        return valuesMap[enumString] ?: getFallbackValue()
    }
}
