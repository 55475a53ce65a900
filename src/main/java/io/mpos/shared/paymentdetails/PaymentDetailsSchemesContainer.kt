package io.mpos.shared.paymentdetails

import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.processors.sydatra.services.response.dto.serialization.PaymentDetailsSchemeSerializer
import kotlinx.serialization.Serializable

class PaymentDetailsSchemesContainer(scheme: PaymentDetailsScheme?) {
    val key: String
    val schemeName: String?
    val aids: Array<String>?
    val BINNumberRanges: Array<IntArray>?
    val BINNumberExcludes: Array<IntArray>?
    val isMagstripeSupported: Boolean
    val isMagstripeLimitServiceCodeChecks: Boolean
    val isMagstripeForcePin: Boolean
    val isMagstripeAllowPinBypass: Boolean
    val magstripeCoBrandedBins: IntArray

    init {
        // Must run before any read of the shared map below; every instance reads the same loaded
        // data.
        internalInit()
        // A null scheme is looked up as UNKNOWN.
        key = PaymentDetailsSchemeSerializer.getInstance().serialize(scheme ?: PaymentDetailsScheme.UNKNOWN)
        schemeName = data[key]?.name
        aids = data[key]?.aids
        BINNumberRanges = data[key]?.bins?.included
        BINNumberExcludes = data[key]?.bins?.excluded
        // Schemes missing from the map fall back to false, and co-branded BINs to an empty array.
        isMagstripeSupported = data[key]?.magstripeSupported ?: false
        isMagstripeLimitServiceCodeChecks = data[key]?.magstripeLimitServiceCodeChecks ?: false
        isMagstripeForcePin = data[key]?.magstripeForcePin ?: false
        isMagstripeAllowPinBypass = data[key]?.magstripeAllowPinBypass ?: false
        magstripeCoBrandedBins = data[key]?.magstripeCoBrandedBins ?: intArrayOf()
    }

    @Serializable
    data class PaymentDetailsSchemeData (
            var aids: Array<String>? = null,
            var bins: PaymentDetailsSchemeDataBins? = null,
            var name: String? = null,
            var magstripeSupported: Boolean = false,
            var magstripeAllowPinBypass: Boolean = false,
            var magstripeForcePin: Boolean = false,
            var magstripeLimitServiceCodeChecks: Boolean = false,
            var magstripeCoBrandedBins: IntArray = intArrayOf()
    )

    @Serializable
    data class PaymentDetailsSchemeDataBins (
        var included: Array<IntArray>? = null,
        var excluded: Array<IntArray>? = null
    )

    companion object {
        private const val assetFile = "io.sydatra.mpos.resources/schemes.json"
        /**
         * Filled only inside the synchronized internalInit and shared by all instances.
         */
        private val data: MutableMap<String, PaymentDetailsSchemeData> = mutableMapOf()


        /**
         * Returns the human readable <code>String</code> of a scheme as defined in schemes.json
         * @param scheme The scheme to find the human readable String for
         * @return The human readable <code>String</code> of a scheme as defined in schemes.json
         */
        @JvmStatic
        fun schemeNameForScheme(scheme: PaymentDetailsScheme?): String? {
            internalInit()
            val key = PaymentDetailsSchemeSerializer.getInstance().serialize(scheme ?: PaymentDetailsScheme.UNKNOWN)
            return data[key]?.name
        }

        /**
         * Returns an array of AIDs as <code>Strings</code> supported by the card type as defined in the schemes.json
         * @param paymentDetailsScheme The scheme to be checked for available AIDs.
         * @return An array of AIDs as <code>Strings</code> supported by the card type
         */
        @JvmStatic
        fun getAidsForScheme(paymentDetailsScheme: PaymentDetailsScheme?): Array<String> {
            internalInit()
            val key = PaymentDetailsSchemeSerializer.getInstance().serialize(paymentDetailsScheme ?: PaymentDetailsScheme.UNKNOWN)
            // Never returns null; a scheme without AIDs gives an empty array.
            return data[key]?.aids ?: arrayOf()
        }

        /**
         * Returns a list of all payment schemes except UNKNOWN
         * @return A list of all payment schemes except UNKNOWN
         */
        @JvmStatic
        fun getAllValidSchemes(): List<PaymentDetailsScheme>{
            // Capacity is one less than the enum size because UNKNOWN is left out.
            val result = ArrayList<PaymentDetailsScheme>(PaymentDetailsScheme.values().size - 1)
            for (value in PaymentDetailsScheme.values()) {
                if (value != PaymentDetailsScheme.UNKNOWN) {
                    result.add(value)
                }
            }
            return result
        }

        // Loads the scheme definitions once and adds an empty entry for UNKNOWN
        @Synchronized
        private fun internalInit() {
            // The UNKNOWN entry is always added after loading, so the map is never empty
            // afterwards and the asset is read at most once, even if the file yields no entries.
            if (data.isEmpty()) {
                val jsonStr = AssetsHandler.getInstance().mapJSONAsset(assetFile, PaymentDetailsSchemeData::class.java)
                data.putAll(jsonStr)
                val key = PaymentDetailsSchemeSerializer.getInstance().serialize(PaymentDetailsScheme.UNKNOWN)
                // UNKNOWN gets an entry with empty bins, so a null or UNKNOWN scheme finds an
                // entry: name, aids and both BIN lists are null and every magstripe flag is false.
                data[key] = makeUnknownObj()
            }
        }

        private fun makeUnknownObj(): PaymentDetailsSchemeData {
            val res = PaymentDetailsSchemeData()
            res.bins = PaymentDetailsSchemeDataBins()
            return res
        }
    }
}
