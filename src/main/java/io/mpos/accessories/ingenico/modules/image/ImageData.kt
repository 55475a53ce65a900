/*
 * Holds image lines behind a supplier and identifies them only by a hash of the version string.
 */
package io.mpos.accessories.ingenico.modules.image

import io.mpos.util.HexString
import io.mpos.util.hex

class ImageData(versionDescription: String, private val dataAsString: () -> List<String>) {

    private val versionHash: Int = HexString.fromAscii(versionDescription).hashCode()

    /**
     * Each call invokes the supplier anew, and lines become hex only as the sequence is consumed.
     */
    fun data(): Sequence<HexString> = dataAsString().asSequence().map { it.hex() }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is ImageData -> this.hashCode() == other.hashCode()
            else -> false
        }
    }

    override fun hashCode() =  versionHash
}
