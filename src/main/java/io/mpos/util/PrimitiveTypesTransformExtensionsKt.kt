/*
 * Converts Ints and Longs to big-endian byte arrays and hex strings, in minimal-length, fixed-size
 * or BCD form. Fixed sizes come from the minimal encoding, trimmed or zero-padded by fitToSize;
 * BCD goes through a decimal digit list.
 */
package io.mpos.util

fun b(theInt: Int): Byte {
    return theInt.toByte()
}

@JvmName("intB")
fun Int.b(): Byte = b(this)

/**
 * Same as the member Int.toByte; callers import it under another name (asByte, intToByte, ...).
 */
fun Int.toByte(): Byte = b(this)

fun byteOf(theInt: Int): Byte = b(theInt)

fun Byte.toHexString(): HexString {
    return byteArrayOf(this).toHexString()
}

fun Int.toByteArray(size: Int = 4): ByteArray {
    return this.toLong().toByteArray(size)
}

/**
 * A negative Int is sign-extended to Long first, so it yields eight bytes.
 */
fun Int.toVariableLengthByteArray(): ByteArray {
    return this.toLong().toVariableLengthByteArray()
}

fun Int.toHexString(): HexString {
    return this.toVariableLengthByteArray().toHexString()
}

fun Int.toHexString(size: Int): HexString {
    return this.toByteArray(size).toHexString()
}

fun Int.toBcdHexString(): HexString {
    return this.toLong().toBcdHexString()
}

fun Long.toVariableLengthByteArray(): ByteArray {
    var buffer = ByteArray(0)
    var remaining = this
    // Collects the low byte first and reverses at the end; the do-while makes 0 encode as one zero
    // byte. For example, 0x1234 gives 12 34.
    do {
        buffer += (remaining and 0xff).toByte()
        // ushr shifts in zeros, so negative values stop after eight bytes.
        remaining = remaining ushr 8
    } while (remaining != 0L)
    return buffer.reversedArray()
}

fun Long.toByteArray(size: Int = 8): ByteArray {
    return fitToSize(this.toVariableLengthByteArray(), size)
}

fun Long.toHexString(): HexString {
    return this.toVariableLengthByteArray().toHexString()
}

fun Long.toHexString(size: Int): HexString {
    return this.toByteArray(size).toHexString()
}

fun ULong.toHexString(size: Int): HexString {
    return this.toLong().toHexString(size)
}

fun Long.toBcdHexString(): HexString {
    return this.toBcdByteArray().toHexString()
}

fun Long.toBcdByteArray(): ByteArray {
    val digits = this.toDigitList()

    val bcdByteArray = arrayListOf<Byte>()
    // An odd digit count gets a leading zero so that digits pair into bytes, and 123 becomes 01
    // 23.
    if (digits.size % 2 != 0) digits.add(0, 0)
    for (i in 0 until digits.size step 2) {
        // The high nibble holds the first digit and the low nibble holds the second.
        bcdByteArray += ((digits[i] shl 4) + digits[i + 1]).toByte()
    }
    return bcdByteArray.toByteArray()
}

private fun Long.toDigitList(): MutableList<Int> {
    if (this == 0L) return mutableListOf(0)
    var numberList = arrayListOf<Int>()
    var remaining = this
    // Negative values skip this loop and give an empty list.
    while (remaining > 0L) {
        numberList.add((remaining % 10).toInt())
        remaining /= 10
    }
    numberList.reverse()
    return numberList
}

private fun fitToSize(bytes: ByteArray, size: Int): ByteArray {
    return when {
        // Longer input keeps only its last size bytes, which are the low-order ones.
        bytes.size > size -> bytes.sliceArray(bytes.size - size until bytes.size)
        bytes.size < size -> zeroBytes(size - bytes.size) + bytes
        else -> bytes
    }
}

private fun zeroBytes(size: Int): ByteArray {
    val result: MutableList<Byte> = mutableListOf()
    for (i in 0 until size) {
        result += 0
    }
    return result.toByteArray()
}
