package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.b

/**
 * Maps raw TLV data to/from typed value
 */
internal interface TlvMapper<T : Any?> {

    /**
     * Returns the value for raw TLV data
     *
     * @param rawData is the raw TLV data as HexString
     * @return the value or NULL
     */
    fun toValue(rawData: HexString): T?

    /**
     * Returns raw data from TLV value
     *
     * @param value is the value of a TLV item
     * @return the raw value as HexString, can be empty
     */
    fun fromValue(value: T): HexString

    /**
     * The default fill byte is zero. Mappers whose encoding needs another fill byte override this.
     */
    fun getPadding(): Byte {
        return 0.b()
    }
}
