/*
 * Tests byte-array membership by content, since arrays compare by reference.
 */
package io.mpos.specs.helper

fun List<ByteArray>.containsBytes(item: ByteArray): Boolean = any { it.contentEquals(item) }
