package io.mpos.tlv.references

import kotlin.ranges.IntRange

/**
 * An expected length of the TLV Item's data field.
 */
sealed class TlvDataLength(val range: IntRange) {

    /**
     * The empty range stands for no length constraint.
     */
    object Flexible : TlvDataLength(IntRange.EMPTY)

    class Ranged(range: IntRange) : TlvDataLength(range)

    /**
     * Fixed(4) becomes the range 4..4.
     */
    class Fixed(value: Int) : TlvDataLength(value..value)

}
