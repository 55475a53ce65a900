/*
 * Builds DecimalNumber values from an integer part and fraction digits. It also provides the ULong
 * power and Boolean hash helpers used by DecimalNumber.
 */
@file:JvmName("DecimalNumberKt")

package io.mpos.shared.core

import kotlin.math.abs

/**
 * dec(3, 25) gives mantissa 3·100+25 = 325 with exponent -2, that is 3.25.
 */
fun dec(integer: Long, fraction: Long = 0) =
    DecimalNumber(
        fractionDigitCount(fraction.toULong()).let {
            abs(integer).toULong() * 10uL.pow(it) + fraction.toULong()
        },
        -fractionDigitCount(fraction.toULong()),
        isNegative = integer < 0
    )

fun ULong.pow(n: Short): ULong {
    var r = 1u.toULong()
    repeat(n.toInt()) {
        r *= this
    }
    return r
}

private fun fractionDigitCount(l: ULong): Short =
    if (l == 0uL) {
        0.toShort()
    } else {
        var d: Short = 1
        // Finds the first power of ten above l. For 25, 10 ≤ 25 gives d = 2, then 100 > 25 stops.
        while (10u.toULong().pow(d) <= l) {
            d++
        }
        d
    }

fun Boolean.mppSafeHashCode() = if (this) 1231 else 1237
