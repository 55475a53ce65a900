package io.mpos.utils

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

/**
 * Reads the entire stream and returns the result as string
 */
fun InputStream.readEntireStreamAsString(charset: Charset = Charsets.UTF_8) =
        BufferedReader(InputStreamReader(this, charset)).readText()

/**
 * Reads the entire stream and returns the result
 */
fun InputStream.readEntireInputStream(): ByteArray {
    // Reads one byte per call until read() returns -1. An empty stream yields an empty array, and
    // the stream is left open.
    var byte = read()
    val bytes = ByteArrayOutputStream()
    while (byte != -1) {
        bytes.write(byte)
        byte = read()
    }
    return bytes.toByteArray()
}
