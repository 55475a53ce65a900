/*
 * Wraps, as an alphanumeric TLV under TAG, the results of issuer scripts run before Generate AC.
 * VIPA_TAG carries its own byte form for the alternate tag number.
 */
package io.mpos.specs.emv

import io.mpos.specs.bertlv.PrimitiveTlv
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv
import io.mpos.specs.helper.ByteHelper

class TagIssuerScriptResults1(value: ByteArray) : MappedAlphanumericTlv(TAG_BYTES, value) {

    /**
     * Only the parsed value is kept; the primitive's own tag is dropped and TAG_BYTES is used
     * instead.
     */
    constructor(tlv: PrimitiveTlv): this(tlv.value)

    override fun getDescription(): String =
        "Results of issuer scripts run before Generate AC"

    companion object {
        const val TAG = 0xDFE071

        @JvmField
        val TAG_BYTES: ByteArray = ByteHelper.intToStrippedByteArray(TAG)


        const val VIPA_TAG = 0xDFDF29
        @JvmField
        val VIPA_TAG_BYTES: ByteArray = ByteHelper.intToStrippedByteArray(VIPA_TAG)
    }

}
