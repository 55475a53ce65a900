/*
 * Maps ReceiptLineItemKey values to and from their key strings, with a lookup map built lazily on
 * first deserialize and UNKNOWN returned for unmatched input.
 */
package io.mpos.shared.processors.sydatra.services.response.dto.serialization

import io.mpos.transactions.receipts.ReceiptLineItemKey

internal object ReceiptLineItemKeySerializer : EnumStringSerializer<ReceiptLineItemKey>(ReceiptLineItemKey::class.java) {
    private val valuesMap by lazy {
        ReceiptLineItemKey.values().map { it.key to it }.toMap()
    }

    override val fallbackValue: ReceiptLineItemKey
        get() = ReceiptLineItemKey.UNKNOWN

    override fun serialize(enumValue: ReceiptLineItemKey?): String? {
        return enumValue?.key
    }

    override fun deserialize(enumString: String?): ReceiptLineItemKey {
        // A null or unlisted string falls back to UNKNOWN; if keys repeat, toMap keeps the last
        // constant.
        return valuesMap[enumString] ?: fallbackValue
    }
}
