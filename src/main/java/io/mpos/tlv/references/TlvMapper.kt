package io.mpos.tlv.references

import io.mpos.util.HexString
import io.mpos.util.toByte

/**
 * Maps values between raw hex strings and the actual data values.
 * Can be used for some intelligent tag lookups.
 * @param T The type of data to represent
 */
interface TlvMapper<T> {

    /**
     * The result is nullable, so a mapper can reject raw data it cannot turn into T.
     */
    fun toValue(rawData: HexString): T?

    fun fromValue(value: T): HexString

    /**
     * Defaults to a 0x00 byte, and mappers may override it.
     */
    val padding: Byte get() = 0.toByte()

}
