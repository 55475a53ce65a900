/*
 * Serializes an ApduCommand as the header, an optional length and body, then a trailing zero byte.
 */
package io.mpos.shared.apdu

import io.mpos.shared.toByteArray

class ApduSerializer(
    val addData: Boolean = true,
    val useTwoBytesForLength: Boolean = false
) {
    fun serialize(command: ApduCommand): ByteArray {
        var data = byteArrayOf(command.cla, command.ins, command.p1, command.p2)

        if (addData) {
            // With the defaults and a 3-byte body: 4 header + 1 length + 3 data + 1 zero = 9
            // bytes.
            val length = if (useTwoBytesForLength) 2 else 1
            data += command.data.size.toByteArray(length) + command.data
        }

        data += 0x00

        return data
    }
}
