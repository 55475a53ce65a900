/*
 * Reads an InputStream to its end, either as decoded text (UTF-8 unless given) or as raw bytes,
 * and leaves the stream open.
 */
package io.mpos.utils

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.charset.Charset
import kotlin.io.readText

fun InputStream.readEntireStreamAsString(charset: Charset = Charsets.UTF_8) = this.bufferedReader(charset).readText()

fun InputStream.readEntireInputStream(): ByteArray {
    return ByteArrayOutputStream().also { os ->
        var c = read()
        // read() returns -1 only at end of stream.
        while (c != -1) {
            os.write(c)
            c = read()
        }
    }.toByteArray()
}
