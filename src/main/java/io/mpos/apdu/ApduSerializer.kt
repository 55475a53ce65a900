/*
 * Turns an ApduCommand into bytes: the four header bytes, then, when addData is set, a one- or
 * two-byte length and the payload, always ending with a zero byte.
 */
package io.mpos.apdu

import io.mpos.util.toByteArray

class ApduSerializer(val addData: Boolean = true,
                     val useTwoBytesForLength: Boolean = false) {

    fun serialize(command: ApduCommand): ByteArray {
        var commandBytes = byteArrayOf(command.cla, command.ins, command.p1, command.p2)
        if (addData) {
            commandBytes += (command.data.size.toByteArray(
                    if (useTwoBytesForLength) 2 else 1)
                    + command.data)
        }
        commandBytes += byteArrayOf(0x00)

        return commandBytes
    }
}
