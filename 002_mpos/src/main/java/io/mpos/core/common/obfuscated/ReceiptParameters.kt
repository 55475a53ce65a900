/*
 * Holds the receipt locale and an optional line length; construction throws
 * IllegalArgumentException for zero or negative lengths, while null passes.
 */
package io.mpos.core.common.obfuscated

import java.util.Locale

data class ReceiptParameters(var locale: Locale, var maxReceiptLineLength: Int?) {
    init {
        if (maxReceiptLineLength != null && maxReceiptLineLength <= 0) {
            throw IllegalArgumentException("Receipt line length has to be a positive number")
        }
    }
}
