/*
 * Holds one APDU command: class, instruction and two parameter bytes plus an optional payload,
 * with equality and hashing that judge the payload by its bytes so equal commands match in sets
 * and maps.
 */
package io.mpos.apdu

import io.mpos.util.toHexString

data class ApduCommand(
        val cla: Byte,
        val ins: Byte,
        val p1: Byte,
        val p2: Byte,
        val data: ByteArray = byteArrayOf()) {

    // data is compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is ApduCommand) return false
        if (cla != other.cla) return false
        if (ins != other.ins) return false
        if (p1 != other.p1) return false
        if (p2 != other.p2) return false
        if (!data.contentEquals(other.data)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = cla.hashCode()
        result = 31 * result + ins.hashCode()
        result = 31 * result + p1.hashCode()
        result = 31 * result + p2.hashCode()
        // The payload enters through its hex text rather than the array's identity hash, keeping
        // hashCode in step with the contentEquals check in equals.
        result = 31 * result + data.toHexString().hashCode()
        return result
    }
}
