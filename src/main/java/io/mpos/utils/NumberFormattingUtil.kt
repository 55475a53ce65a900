package io.mpos.utils

import java.math.BigDecimal

/**
 * Returns a [BigDecimal] instance without any tailing zeroes.
 *
 * For example 1.00 will become 1 and 1.010 will become 1.01.
 */
fun BigDecimal.trimTailingZeros(): BigDecimal {
    // Rebuilding from the plain string turns stripped 100, which is 1E+2, back to 100 at scale 0.
    return BigDecimal(stripTrailingZeros().toPlainString())
}
