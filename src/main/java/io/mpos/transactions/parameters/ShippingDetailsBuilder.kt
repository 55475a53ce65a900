/*
 * Builds shipping address and contact details as "shipTo."-prefixed entries in a HashMap. Each
 * setter validates its value before storing it and returns this for chaining. Eight setters use a
 * plain maximum-length check with limits from the companion object, while country alone goes
 * through assertValidLettersOnly with a limit of two. build wraps the map in
 * ShippingDetailsParameters, so keys never set are absent and repeated calls keep the last value.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.parameters.validation.ParametersValidationUtils

class ShippingDetailsBuilder() {
    private val map = HashMap<String, String>()

    fun city(city: String): ShippingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(city, MAX_CITY_LENGTH, "city")
        map["shipTo.city"] = city
        return this
    }

    fun company(company: String): ShippingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(company, MAX_COMPANY_LENGTH, "company")
        map["shipTo.company"] = company
        return this
    }

    fun country(country: String): ShippingDetailsBuilder {
        ParametersValidationUtils.assertValidLettersOnly(country, MAX_COUNTRY_LENGTH, "country")
        map["shipTo.country"] = country
        return this
    }

    fun firstName(firstName: String): ShippingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(firstName, MAX_FIRST_NAME_LENGTH, "first name")
        map["shipTo.firstName"] = firstName
        return this
    }

    fun lastName(lastName: String): ShippingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(lastName, MAX_LAST_NAME_LENGTH, "last name")
        map["shipTo.lastName"] = lastName
        return this
    }

    fun phoneNumber(phoneNumber: String): ShippingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(phoneNumber, MAX_PHONE_NUMBER_LENGTH, "phone number")
        map["shipTo.phoneNumber"] = phoneNumber
        return this
    }

    fun postalCode(postalCode: String): ShippingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(postalCode, MAX_POSTAL_CODE_LENGTH, "postal code")
        map["shipTo.postalCode"] = postalCode
        return this
    }

    fun state(state: String): ShippingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(state, MAX_STATE_LENGTH, "state")
        map["shipTo.state"] = state
        return this
    }

    fun street1(street1: String): ShippingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(street1, MAX_STREET_LENGTH, "street1")
        map["shipTo.street1"] = street1
        return this
    }

    /**
     * The map is passed without copying, so calling setters after build alters the metadata of the
     * object already returned.
     */
    fun build(): ShippingDetailsParameters {
        return ShippingDetailsParameters(map)
    }

    /**
     * These are the per-field limits passed to the validators. For example, a 16-character city is
     * within MAX_CITY_LENGTH of 40, while a 21-character company exceeds MAX_COMPANY_LENGTH of 20.
     */
    companion object {
        private const val MAX_CITY_LENGTH = 40
        private const val MAX_COMPANY_LENGTH = 20
        private const val MAX_COUNTRY_LENGTH = 2
        private const val MAX_FIRST_NAME_LENGTH = 60
        private const val MAX_LAST_NAME_LENGTH = 60
        private const val MAX_PHONE_NUMBER_LENGTH = 15
        private const val MAX_POSTAL_CODE_LENGTH = 10
        private const val MAX_STATE_LENGTH = 80
        private const val MAX_STREET_LENGTH = 60
    }
}
