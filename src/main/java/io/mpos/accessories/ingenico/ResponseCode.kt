/*
 * Pairs a response code with its description; equality and hashing use only the code, so the
 * description plays no part in map lookups.
 */
package io.mpos.accessories.ingenico

import io.mpos.util.HexString

class ResponseCode(val code: HexString, val description: String = "") {
    override fun equals(other: Any?): Boolean = when (other) {
        is ResponseCode -> code == other.code
        else -> false
    }

    override fun hashCode() = code.hashCode()

    override fun toString() = "$code: $description"
}
