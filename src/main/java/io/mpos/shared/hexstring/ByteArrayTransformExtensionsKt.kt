@file:JvmName("ByteArrayTransformExtensionsKt")

package io.mpos.shared.hexstring

import java.util.ArrayList

/**
 * Converts a ByteArray to HexString
 */
public fun ByteArray.toHexString(): HexString {
    val stringBuilder = StringBuilder()
    for (b in this) {
        // Infix calls bind left to right, so the mask runs before the shift: byte -1 becomes 0xFF,
        // giving index 15.
        val firstIndex = 0xFF and b.toInt() ushr 4
        val secondIndex = 0x0F and b.toInt()
        stringBuilder.append(HEX_CHARS[firstIndex]).append(HEX_CHARS[secondIndex])
    }
    val string = stringBuilder.toString()
    return string.toHexString()
        ?: throw IllegalArgumentException("Can't create HEX string from the byte array")
}

/**
 * Converts big endian ByteArray to Integer
 */
public fun ByteArray.toInt(): Int {
    // Keeps the low 32 bits, so only the last four bytes count.
    return toLong().toInt()
}

/**
 * Converts big endian ByteArray to Long
 */
public fun ByteArray.toLong(): Long {
    // Big endian: [0x01, 0x02] gives 258. Beyond eight bytes, the leading ones are shifted out.
    var result = 0L
    forEach {
        result = result shl Byte.SIZE_BITS
        result = result or (it.toLong() and 0xFF)
    }
    return result
}

public fun ByteArray.toBCDInt(): Int {
    return toBCDLong().toInt()
}

/**
 * Copy the array and reverse the order of elements to convert little endian to big endian
 */
public fun ByteArray.toBigEndian(): ByteArray {
    return copyOf().also { it.reverse() }
}

/**
 * Each nibble is one decimal digit: [0x12, 0x34] gives 1234.
 */
public fun ByteArray.toBCDLong(): Long {
    val listOfDigits = this.toBCDListOfDigits()
    var result: Long = 0
    listOfDigits.forEach {
        result *= 10
        result += it
    }
    return result
}

private fun ByteArray.toBCDListOfDigits(): List<Int> {
    val listOfDigits = ArrayList<Int>()

    forEach {
        val digit1 = (it.toInt() and 0xFF) shr 4
        listOfDigits.add(digit1)
        val digit2 = it.toInt() and 0x0F
        listOfDigits.add(digit2)
    }

    return listOfDigits
}
