/*
 * Wraps a country with metadata from a JSON asset and offers static lookups of currency and
 * alpha-2 code by country or ISO number. All of them share one map loaded lazily on first use, so
 * AssetsHandler must be initialized before any wrapper is built or lookup runs.
 */
package io.mpos.shared.transactions

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.AssetsHandler
import io.mpos.transactions.Currency

import kotlinx.serialization.Serializable

class CountryWrapper(country: Country?) {

    @Serializable
    class CountryData (
            val currency: Currency? = null,
            var isoNumber: Int = 0,
            var name: String? = null)

    val isoCode: String
        get() {
            return country.name
        }

    val isoNumber: Int
        get() {
            return countryMetadata.isoNumber
        }

    val currency: Currency?
        get() = countryMetadata.currency

    val name: String?
        get() = countryMetadata.name

    private val country: Country

    private val countryMetadata: CountryData

    init {
        if (country == null) {
            throw MposRuntimeException(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Trying to create country metadata without valid reference"))
        }

        this.country = country
        // Fails fast when the asset has no entry, so the getters never see missing metadata.
        this.countryMetadata = metaData[country]
                ?: throw MposRuntimeException(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "No country information available for " + country.name))
    }

    companion object {
        private const val COUNTRY_ASSET_REFERENCE = "io.sydatra.mpos.resources/countries.json"

        @get:Synchronized
        @get:Throws(MposRuntimeException::class)
        private val metaData: Map<Country, CountryData> by lazy {
            // If this throws, lazy caches nothing and the next access retries the load.
            val handler = AssetsHandler.getInstance() ?: throw NullPointerException("AssetsHandler.init needs to be called first")
            AVAILABLE_COUNTRY_METADATA = handler.mapJSONAssetGeneric(COUNTRY_ASSET_REFERENCE, Country::class.java, CountryData::class.java)
            AVAILABLE_COUNTRY_METADATA
        }

        private lateinit var AVAILABLE_COUNTRY_METADATA: Map<Country, CountryData>

        @JvmStatic
        fun currencyForCountry(country: Country?): Currency {
            // Throws for a null or unlisted country; only a listed country with no currency maps
            // to UNKNOWN.
            return CountryWrapper(country).currency ?: Currency.UNKNOWN
        }

        @JvmStatic
        fun alpha2IsoCodeForIsoNumber(isoNumber: Int): String {
            for((key, value) in metaData) {
                if (value.isoNumber == isoNumber) {
                    // The first match in map iteration order wins; a name that isn't two
                    // characters gives "" rather than trying further entries.
                    return key.name.takeIf { it.length == 2 } ?: ""
                }
            }

            return ""
        }

        @JvmStatic
        fun currencyForCountryIsoNumber(isoNumber: Int): Currency {
            for(value in metaData.values) {
                if (value.isoNumber == isoNumber) {
                    // Same first-match scan as above; an unmatched number also yields UNKNOWN.
                    return value.currency ?: Currency.UNKNOWN
                }
            }

            return Currency.UNKNOWN
        }
    }
}
