/*
 * Represents a signed decimal as an unsigned mantissa times ten to the exponent, with the sign
 * kept in a separate flag. Both equals and hashCode work on the normalized form, so 150e-2 and
 * 15e-1 compare equal and hash alike.
 */
package io.mpos.shared.core

data class DecimalNumber(
    val mantissa: ULong = 0u,
    val exponent: Int = 0,
    val isNegative: Boolean = false
) {

    /**
     * Lowering the exponent multiplies the mantissa, which keeps the value exact. Raising it
     * divides by ten once per step and truncates, so 1234e-3 set to -1 becomes 12e-1.
     */
    fun numberBySettingExponentTo(newExponent: Int): DecimalNumber {
        return when {
            newExponent == exponent -> this
            newExponent < exponent -> copy(
                mantissa = mantissa * 10uL.pow((exponent - newExponent).toShort()),
                exponent = newExponent
            )
            else -> {
                var e = newExponent - exponent
                var m = mantissa

                while (e-- > 0) {
                    m /= 10u
                }

                copy(
                    mantissa = m,
                    exponent = newExponent
                )
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // After this check, other is smart-cast to DecimalNumber for the field comparisons below.
        if (other is DecimalNumber == false) {
            return false
        }

        if (isNegative != other.isNegative) {
            return false
        }

        // With equal exponents, the mantissas can be compared directly without normalizing.
        return if (exponent == other.exponent) {
            mantissa == other.mantissa
        } else {
            val normalizedThis = normalize()
            val normalizedOther = other.normalize()

            normalizedThis.exponent == normalizedOther.exponent && normalizedThis.mantissa == normalizedOther.mantissa
        }
    }

    private fun hashFields() =
        31 * (31 * mantissa.hashCode() + exponent) + isNegative.mppSafeHashCode()

    /**
     * Hashing the normalized form keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int {
        return normalize().hashFields()
    }

    /**
     * Counts the mantissa's digits after dropping trailing zeros, so 1200 gives 2 and 0 gives 0.
     */
    private fun significantDigitCount(): Int {
        val numberAsString = mantissa.toString()
        val significantDigits = numberAsString
            .substring(0, numberAsString.trimEnd('0').lastIndex + 1)
        return significantDigits.length
    }

    fun smallestAllowedExponent() = -significantDigitCount()

    /**
     * Moves the exponent to min(-significant digits, exponent + trailing zeros); both terms depend
     * only on the value. For 15e-1 this is min(-2, -1) = -2, giving 150e-2. Zero always becomes
     * 0e0.
     */
    fun normalize(): DecimalNumber {
        val strippedExponent =
            if (mantissa == 0uL) 0 else exponent + mantissa.toString().length - significantDigitCount()
        return numberBySettingExponentTo(minOf(smallestAllowedExponent(), strippedExponent))
    }

    override fun toString(): String {
        return "DecimalNumber(" +
                "mantissa=${mantissa.toString()}, " +
                "exponent=$exponent, " +
                "isNegative=$isNegative" +
                ")"
    }

}
