/*
 * Converts Int and Long values to big-endian byte arrays and HexStrings in three forms: minimal
 * length, fixed length, or packed BCD. Fixed length is reached by zero padding on the left or by
 * dropping leading bytes. The Int versions widen to Long first and go through the Long versions.
 */
@file:JvmName("PrimitiveTypesTransformExtensionsKt")

package io.mpos.shared

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toHexString

fun Int.toHexString(): HexString {
    return this.toVariableLengthByteArray().toHexString()
}

fun Int.toHexString(size: Int): HexString {
    return this.toByteArray(size).toHexString()
}

/**
 * Negative values are sign-extended: -1 gives FF FF FF FF.
 */
fun Int.toByteArray(size: Int = 4): ByteArray {
    return this.toLong().toByteArray(size)
}

fun Int.toVariableLengthByteArray(): ByteArray {
    return this.toLong().toVariableLengthByteArray()
}


/*
   Encodes positive values into two digit wide bcd using half bytes.
 */
fun Int.toBcdHexString(): HexString {
    return this.toLong().toBcdHexString()
}


/*
   Encodes positive values into two digit wide bcd using half bytes.
 */
fun Long.toBcdHexString(): HexString {
    return this.toBcdByteArray().toHexString()
}

/**
 * Digits are paired from the left after a leading 0 pads an odd count, so 1234 gives 12 34 and 123
 * gives 01 23.
 */
fun Long.toBcdByteArray(): ByteArray {
    val bcdDigitList: MutableList<Int> = this.toListOfDigits()
    val resultBcdByteList = mutableListOf<Byte>()
    if (bcdDigitList.size % 2 != 0) bcdDigitList.add(0, 0x00)
    for (i in 0 until bcdDigitList.size step 2) {
        // The first digit of the pair goes into the upper nibble, so digits 4 and 5 give 0x45.
        val bcdDigitInt = (bcdDigitList[i] shl 4) + bcdDigitList[i + 1]
        val bcdDigitByte = bcdDigitInt.toByte()
        resultBcdByteList.add(bcdDigitByte)
    }
    return resultBcdByteList.toByteArray()
}

private fun Long.toListOfDigits(): MutableList<Int> {
    var working = this
    // Zero needs its own case because the loop below would produce no digits for it.
    if (working == 0L) return mutableListOf(0)
    val resultList: MutableList<Int> = mutableListOf()
    while (working > 0) {
        resultList.add((working % 10).toInt())
        working /= 10
    }
    return resultList.reversed().toMutableList()
}

/**
 * Minimal big-endian bytes. 0x1234 gives 12 34 and 0 gives 00. A negative value gives all eight
 * bytes of its two's complement.
 */
fun Long.toVariableLengthByteArray(): ByteArray {
    var fullValue = this
    var byteArray = byteArrayOf()
    // Bytes are collected least significant first and reversed at the end. The do-while always
    // emits at least one byte. ushr shifts in zeros, which lets a negative value reach zero.
    do {
        val fullValueLittleEndianByte: Byte = (fullValue and 0xFF).toByte()
        byteArray = byteArray.plus(fullValueLittleEndianByte)
        fullValue = fullValue ushr 8
    } while (fullValue != 0L)
    return byteArray.reversedArray()
}

fun Long.toByteArray(size: Int = 8): ByteArray {
    return padByteArrayToLength(this.toVariableLengthByteArray(), size)
}

fun Long.toHexString(): HexString {
    return this.toVariableLengthByteArray().toHexString()
}

fun Long.toHexString(size: Int): HexString {
    return this.toByteArray(size).toHexString()
}

/**
 * A longer array keeps its last fixedSize bytes and loses its high-order ones, so 12 34 56 at size
 * 2 gives 34 56. A shorter array gets zero bytes in front, so 12 at size 3 gives 00 00 12.
 */
private fun padByteArrayToLength(byteArray: ByteArray, fixedSize: Int): ByteArray {
    val currentLength = byteArray.size
    if (currentLength > fixedSize) {
        return byteArray.sliceArray(currentLength - fixedSize until currentLength)
    } else if (currentLength < fixedSize) {
        val padding = fixedSize - currentLength
        val padLeft = emptyByteArray(padding)
        return padLeft + byteArray
    }
    return byteArray
}

private fun emptyByteArray(length: Int): ByteArray {
    return (1..length).map { 0x00.toByte() }.toByteArray()
}

fun Byte.toHexString(): HexString {
    return byteArrayOf(this).toHexString()
}

/**
 * Keeps only the low eight bits, so b(0xFF) gives the byte FF and b(0x1FF) does too.
 */
fun b(theInt: Int) = theInt.toByte()

@JvmName("intB")
fun Int.b(): Byte = b(this)
