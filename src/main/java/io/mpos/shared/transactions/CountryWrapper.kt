/*
 * Wraps a Country with its ISO number, currency and name, which are read from a bundled JSON
 * asset, and offers static lookups by country or ISO number. The country map is loaded lazily and
 * synchronously on first access, which needs AssetsHandler to be initialized beforehand. Loading
 * also fills AVAILABLE_COUNTRY_METADATA. Building a wrapper throws MposRuntimeException when the
 * country is null or has no entry in the map.
 */
package io.mpos.shared.transactions

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.helper.AssetsHandler
import io.mpos.transactions.Currency
import kotlinx.serialization.Serializable

class CountryWrapper(country: Country?) {
    @Serializable
    class CountryData(val currency: Currency? = null, var isoNumber: Int = 0, var name: String? = null)

    private val country: Country
    private val countryMetadata: CountryData

    init {
        if (country == null) {
            throw MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Trying to create country metadata without valid reference")
        }
        this.country = country
        // Reading metaData here can trigger the one-time asset load, so a missing AssetsHandler
        // surfaces from the constructor.
        countryMetadata = metaData[country]  ?: throw MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "No country information available for ${country.name}")
    }

    val isoCode: String
        get() = country.name

    val isoNumber: Int
        get() = countryMetadata.isoNumber

    val currency: Currency?
        get() = countryMetadata.currency

    val name: String?
        get() = countryMetadata.name

    companion object {
        private const val COUNTRY_ASSET_REFERENCE = "io.sydatra.mpos.resources/countries.json"
        /**
         * This is assigned only inside the metaData loader, so reading it before any lookup throws
         * Kotlin's uninitialized-lateinit exception.
         */
        internal lateinit var AVAILABLE_COUNTRY_METADATA : Map<Country, CountryData>

        // Country metadata is read once from the bundled asset on first access
        @get:Synchronized
        @get:Throws(MposRuntimeException::class)
        private val metaData : Map<Country, CountryData> by lazy {
            val assetsHandler = AssetsHandler.getInstance() ?: throw NullPointerException("AssetsHandler.init needs to be called first")
            AVAILABLE_COUNTRY_METADATA = assetsHandler.mapJSONAssetGeneric(
                COUNTRY_ASSET_REFERENCE, Country::class.java, CountryData::class.java)
            AVAILABLE_COUNTRY_METADATA
        }

        @JvmStatic fun currencyForCountry(country: Country?): Currency {
            val countryWrapper = CountryWrapper(country)
            // A known country without a currency yields UNKNOWN, while a null or unmapped country
            // throws instead.
            return countryWrapper.currency ?: Currency.UNKNOWN
        }

        @JvmStatic fun alpha2IsoCodeForIsoNumber(isoNumber: Int): String {
            // The first entry in map iteration order with a matching number decides the result. If
            // its name is not two characters long, the method returns "" without checking later
            // entries.
            for ((key, value) in metaData) {
                if (value.isoNumber == isoNumber) {
                    returnIfOK@ key.name.apply {
                        if (this.length == 2) {
                            return this
                        } else {
                            return ""
                        }
                    }
                }
            }
            return ""
        }

        @JvmStatic fun currencyForCountryIsoNumber(isoNumber: Int): Currency {
            // The first matching entry wins. No match, or a match without a currency, yields
            // UNKNOWN.
            for ((_, value) in metaData) {
                if (value.isoNumber == isoNumber) {
                    return value.currency ?: Currency.UNKNOWN
                }
            }
            return Currency.UNKNOWN
        }
    }

}
