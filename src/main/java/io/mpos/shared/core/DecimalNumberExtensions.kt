/*
 * Converts between DecimalNumber and BigDecimal, where the DecimalNumber exponent is the negated
 * BigDecimal scale. A value going into DecimalNumber is first rounded to DECIMAL64 unless it is a
 * whole number within long range.
 */
package io.mpos.shared.core

import java.math.BigDecimal
import java.math.MathContext

fun DecimalNumber.toBigDecimal(): BigDecimal =
    BigDecimal.valueOf(if (isNegative) -mantissa.toLong() else mantissa.toLong(), -exponent)

private fun roundToDecimal64IfNeeded(decimal: BigDecimal): BigDecimal =
    try {
        with (decimal) {
            // This throws for any nonzero fractional part or for values outside long range. The
            // result is discarded; only the throw decides whether rounding happens.
            longValueExact()
            decimal // nothing to be done
        }
    } catch (e: ArithmeticException) {
        decimal.round(MathContext.DECIMAL64)
    }

private fun fromBigDecimal(decimal: BigDecimal): DecimalNumber =
    with (decimal) {
        val isNegative = compareTo(BigDecimal.ZERO) < 0
        DecimalNumber(
            (if (isNegative) unscaledValue().negate() else unscaledValue()).toLong().toULong(),
            exponent = -scale(),
            isNegative
        )
    }

fun BigDecimal.toDecimalNumber(): DecimalNumber =
    fromBigDecimal(roundToDecimal64IfNeeded(this))
