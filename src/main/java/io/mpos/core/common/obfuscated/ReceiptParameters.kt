/*
 * Holds a receipt's locale and optional maximum line length, both mutable. It compares, hashes and
 * prints by those two values.
 */
package io.mpos.core.common.obfuscated

import java.util.Locale

class ReceiptParameters(
    locale: Locale,
    maxReceiptLineLength: Int?
) {

    var locale: Locale = locale

    init {
        // This check runs only at construction. Null passes, while 0 or a negative number throws
        // IllegalArgumentException.
        require(maxReceiptLineLength?.let { it > 0 } ?: true) {
            "Receipt line length has to be a positive number"
        }
    }

    var maxReceiptLineLength: Int? = maxReceiptLineLength

    override fun toString(): String {
        return "ReceiptParameters(locale=$locale, maxReceiptLineLength=$maxReceiptLineLength)"
    }

    override fun hashCode(): Int {
        var result = locale.hashCode()
        // A null length hashes as 0, so it matches only another null length in equals.
        result = 31 * result + (maxReceiptLineLength?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReceiptParameters) return false

        if (locale != other.locale) return false
        if (maxReceiptLineLength != other.maxReceiptLineLength) return false

        return true
    }
}
