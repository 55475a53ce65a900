/*
 * Holds nine optional shipping address fields in a mutable data class. Callers can test whether
 * every field is unset, fold another instance's set fields into this one, and copy the result into
 * the API ShippingDetails type.
 */
package io.mpos.shared.transactions

import io.mpos.transactions.ShippingDetails

data class DefaultShippingDetails @JvmOverloads constructor(var city: String? = null,
                                  var company: String? = null,
                                  var country: String? = null,
                                  var firstName: String? = null,
                                  var lastName: String? = null,
                                  var phoneNumber: String? = null,
                                  var postalCode: String? = null,
                                  var state: String? = null,
                                  var street1: String? = null) {

    fun isShippingDetailsEmpty(): Boolean {

        // The list lets one check cover every field, so a new field must be added here too, or a
        // record holding only that field counts as empty.
        val allProperties = listOf(
            city,
            company,
            country,
            firstName,
            lastName,
            phoneNumber,
            postalCode,
            state,
            street1
        )

        return allProperties.all {
            it == null
        }
    }

    /**
     * Mutates and returns this same instance, so a null argument changes nothing. For example,
     * city "A" merged with an incoming null city and state "B" keeps "A" and sets "B".
     */
    fun mergeWithShippingDetails(shippingDetails: DefaultShippingDetails?): DefaultShippingDetails {
        // We only want to override the properties, which are non-null in the provided ShippingDetails object
        shippingDetails?.also { theShippingDetail ->

            theShippingDetail.city?.let { city = it }
            theShippingDetail.company?.let { company = it }
            theShippingDetail.country?.let { country = it }
            theShippingDetail.firstName?.let { firstName = it }
            theShippingDetail.lastName?.let { lastName = it }
            theShippingDetail.phoneNumber?.let { phoneNumber = it }
            theShippingDetail.postalCode?.let { postalCode = it }
            theShippingDetail.state?.let { state = it }
            theShippingDetail.street1?.let { street1 = it }
        }

        return this
    }

    fun toApiShippingDetails(): ShippingDetails {
        // Arguments are passed by position, so this order must match the ShippingDetails
        // constructor.
        return ShippingDetails(city, company, country, firstName, lastName, phoneNumber, postalCode, state, street1)
    }

}
