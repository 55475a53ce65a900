package io.mpos.transactions.parameters

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.errors.DefaultMposError

class AdditionalDetailsBuilder {
    // Industry data type takes a special role among the data types.
    // Only one industry data type can be set per transaction at the most.
    // In other words: Either a given transaction specifies airline details OR lodging details OR auto rental details but not more than one of them.

    private var industryDataType: IndustryDataType? = null // if not null, this is the type currently set

    /**
     * All detail kinds merge into this one map. On a duplicate key the later call wins.
     */
    private val data = mutableMapOf<String, String>()

    /**
     * A null argument is a no-op and does not claim the industry data type.
     */
    fun airlineDetails(airlineDetails: AirlineDetailsParameters?): AdditionalDetailsBuilder {
        if (airlineDetails == null) {
            return this
        }

        // The check runs before putAll, so a rejected call leaves the collected data unchanged.
        checkIndustryDataType(IndustryDataType.AIRLINE)

        data.putAll(airlineDetails.metadata)

        return this
    }

    fun ancillaryDetails(ancillaryDetails: AncillaryDetailsParameters?): AdditionalDetailsBuilder {
        if (ancillaryDetails == null) {
            return this
        }

        data.putAll(ancillaryDetails.metadata)

        return this
    }

    fun autoRentalDetails(autoRentalDetails: AutoRentalDetailsParameters?): AdditionalDetailsBuilder {
        if (autoRentalDetails == null) {
            return this
        }

        checkIndustryDataType(IndustryDataType.AUTO_RENTAL)

        data.putAll(autoRentalDetails.metadata)

        return this
    }

    fun billingDetails(billingDetails: BillingDetailsParameters?): AdditionalDetailsBuilder {
        if (billingDetails == null) {
            return this
        }

        data.putAll(billingDetails.metadata)

        return this
    }

    fun lodgingDetails(lodgingDetails: LodgingDetailsParameters?): AdditionalDetailsBuilder {
        if (lodgingDetails == null) {
            return this
        }

        checkIndustryDataType(IndustryDataType.LODGING)

        data.putAll(lodgingDetails.metadata)

        return this
    }

    fun mddDetails(mddDetails: MddDetailsParameters?): AdditionalDetailsBuilder {
        if (mddDetails == null) {
            return this
        }

        data.putAll(mddDetails.metadata)

        return this
    }

    fun shippingDetails(shippingDetails: ShippingDetailsParameters?): AdditionalDetailsBuilder {
        if (shippingDetails == null) {
            return this
        }

        data.putAll(shippingDetails.metadata)

        return this
    }

    fun build(): AdditionalDetailsParameters {
        // toMap returns a new map, so builder calls made after build do not change the returned
        // parameters.
        return AdditionalDetailsParameters(data.toMap())
    }

    /**
     * The first industry call records its type. Later calls of the same type pass, and their
     * metadata overwrites matching keys. A different type throws PARAMETER_INVALID.
     */
    private fun checkIndustryDataType(requested: IndustryDataType) {
        if (industryDataType == null) { // no value yet, just set it and get out of here
            industryDataType = requested
            return
        }

        if (industryDataType != requested && industryDataType != null) {
            throw MposRuntimeException(
                    DefaultMposError(ErrorType.PARAMETER_INVALID, "Only one industry data type can be set per transaction. ${industryDataType!!.name} is already set")
            )
        }
    }

    private enum class IndustryDataType {
        AIRLINE,
        LODGING,
        AUTO_RENTAL
    }
}
