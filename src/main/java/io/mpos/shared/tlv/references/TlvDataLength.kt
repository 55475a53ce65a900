package io.mpos.shared.tlv.references

/**
 * The expected/required data length of a TLV item
 */
internal sealed class TlvDataLength
/**
 * Hidden constructor
 */
    private constructor(val range: IntRange) {
    /**
     * The data length can vary
     */
    object Flexible : TlvDataLength(IntRange.EMPTY)

    /**
     * The data length can be in a specific range.
     */
    internal class Ranged(range: IntRange) : TlvDataLength(range)

    /**
     * The data length is a fixed value
     */
    internal class Fixed(value: Int) : TlvDataLength(IntRange(value, value))

}
