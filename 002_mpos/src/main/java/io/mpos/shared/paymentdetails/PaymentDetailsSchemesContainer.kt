/*
 * Loads card scheme definitions from a JSON asset into a shared map keyed by each scheme's
 * serialized form, and answers per-scheme lookups from it. Every entry point calls internalInit
 * first, so the map is filled on first use and then reused by all instances and static lookups. A
 * null scheme is treated as UNKNOWN throughout. The constructor copies one entry's fields into
 * read-only properties, falling back to null or false when the entry is missing.
 */
package io.mpos.shared.paymentdetails

import io.mpos.errors.MposRuntimeException
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.PaymentDetailsSchemeSerializer
import kotlinx.serialization.Serializable

class PaymentDetailsSchemesContainer(scheme: PaymentDetailsScheme?) {
    /**
     * Serialized form of the scheme, used as the lookup key into the shared map.
     */
    val key: String
    val schemeName: String?
    val aids: Array<String>?
    val BINNumberRanges: Array<IntArray>?
    val BINNumberExcludes: Array<IntArray>?
    val isMagstripeSupported: Boolean
    val isMagstripeLimitServiceCodeChecks: Boolean
    val isMagstripeForcePin: Boolean
    val isMagstripeAllowPinBypass: Boolean
    /**
     * Falls back to an empty array when the scheme has no entry.
     */
    val magstripeCoBrandedBins: IntArray

    @Serializable
    data class PaymentDetailsSchemeDataBins(
        var included: Array<IntArray>? = null,
        var excluded: Array<IntArray>? = null
    )

    @Serializable
    data class PaymentDetailsSchemeData(
        var aids: Array<String>? = null,
        var bins: PaymentDetailsSchemeDataBins? = null,
        var name: String? = null,
        var magstripeSupported: Boolean = false,
        var magstripeAllowPinBypass: Boolean = false,
        var magstripeForcePin: Boolean = false,
        var magstripeLimitServiceCodeChecks: Boolean = false,
        var magstripeCoBrandedBins: IntArray = intArrayOf()
    )

    companion object {
        private const val assetFile = "io.sydatra.mpos.resources/schemes.json"

        /**
         * Shared by all instances; being empty is what marks the asset as not yet loaded.
         */
        private val data: MutableMap<String, PaymentDetailsSchemeData> = mutableMapOf()

        @JvmStatic
        fun schemeNameForScheme(scheme: PaymentDetailsScheme?): String? {
            internalInit()

            // Returns null both when the scheme has no entry and when its entry has no name.
            val key = PaymentDetailsSchemeSerializer.getInstance().serialize(scheme ?: PaymentDetailsScheme.UNKNOWN)
            return data[key]?.name
        }

        @JvmStatic
        fun getAidsForScheme(paymentDetailsScheme: PaymentDetailsScheme?): Array<String> {
            internalInit()
            val schemeDataKey = PaymentDetailsSchemeSerializer.getInstance().serialize(paymentDetailsScheme ?: PaymentDetailsScheme.UNKNOWN)
            // A missing entry and a missing AID list both give an empty array rather than null.
            val schemeData = data[schemeDataKey] ?: return arrayOf()

            return schemeData.aids ?: arrayOf()
        }

        @JvmStatic
        fun getAllValidSchemes(): List<PaymentDetailsScheme> {
            // Includes every other enum constant, whether or not the asset defines it.
            return PaymentDetailsScheme.values().filterNot { it == PaymentDetailsScheme.UNKNOWN }
        }

        // Loads the scheme definitions from the asset once and adds an entry for the unknown scheme.
        @Synchronized
        @Throws(MposRuntimeException::class)
        private fun internalInit() {
            // The UNKNOWN entry is added right after loading, so the map stays non-empty and the
            // asset is read only once.
            if (data.isEmpty()) {
                data.putAll(AssetsHandler.getInstance().mapJSONAsset(assetFile, PaymentDetailsSchemeData::class.java))
                val schemeDataKey = PaymentDetailsSchemeSerializer.getInstance().serialize(PaymentDetailsScheme.UNKNOWN)
                // Replaces any UNKNOWN entry the asset may contain.
                data[schemeDataKey] = makeUnknownObj()
            }
        }

        private fun makeUnknownObj(): PaymentDetailsSchemeData {
            val unknown = PaymentDetailsSchemeData()
            // The bins object is non-null, but its included and excluded lists stay null, so
            // BINNumberRanges and BINNumberExcludes come out null for UNKNOWN.
            unknown.bins = PaymentDetailsSchemeDataBins()
            return unknown
        }
    }

    init {
        internalInit()

        val scheme2 = scheme ?: PaymentDetailsScheme.UNKNOWN
        key = PaymentDetailsSchemeSerializer.getInstance().serialize(scheme2)

        // Null when the asset has no entry for this key.
        val schemeData = data[key]

        schemeName = schemeData?.name
        aids = schemeData?.aids
        BINNumberRanges = schemeData?.bins?.included
        BINNumberExcludes = schemeData?.bins?.excluded
        isMagstripeSupported = schemeData?.magstripeSupported ?: false
        isMagstripeLimitServiceCodeChecks = schemeData?.magstripeLimitServiceCodeChecks ?: false
        isMagstripeForcePin = schemeData?.magstripeForcePin ?: false
        isMagstripeAllowPinBypass = schemeData?.magstripeAllowPinBypass ?: false
        magstripeCoBrandedBins = schemeData?.magstripeCoBrandedBins ?: intArrayOf()
    }
}
