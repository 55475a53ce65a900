package io.mpos.accessories.ingenico.modules.image

import io.mpos.util.toHexString

/*
 * The logo bitmaps themselves are not part of these sources. Both logos stand in as a blank
 * (white) 320x240 24-bit bitmap, 230454 bytes as ImageRegistry registers them, handed out as hex
 * lines of at most 950 bytes so that each line fits one WriteDataFileBlockCommand.
 */

fun BamboraImageLines(): List<String> = blankBitmapLines()

fun SydatraImageLines(): List<String> = blankBitmapLines()

private const val WIDTH = 320
private const val HEIGHT = 240
private const val HEADER_SIZE = 54
private const val LINE_SIZE = 950

private fun blankBitmapLines(): List<String> {
    val pixelBytes = WIDTH * HEIGHT * 3
    val bitmap = ByteArray(HEADER_SIZE + pixelBytes) { 0xFF.toByte() }
    // BITMAPFILEHEADER and BITMAPINFOHEADER, all fields little endian
    bitmap.fill(0, 0, HEADER_SIZE)
    bitmap[0] = 'B'.code.toByte()
    bitmap[1] = 'M'.code.toByte()
    bitmap.putInt(2, bitmap.size)
    bitmap.putInt(10, HEADER_SIZE)
    bitmap.putInt(14, 40)
    bitmap.putInt(18, WIDTH)
    bitmap.putInt(22, HEIGHT)
    bitmap.putInt(26, 1 or (24 shl 16)) // one plane, 24 bits per pixel
    bitmap.putInt(34, pixelBytes)
    return (bitmap.indices step LINE_SIZE).map { start ->
        bitmap.copyOfRange(start, minOf(start + LINE_SIZE, bitmap.size)).toHexString().toString()
    }
}

private fun ByteArray.putInt(offset: Int, value: Int) {
    for (i in 0 until 4) this[offset + i] = (value shr (8 * i)).toByte()
}
