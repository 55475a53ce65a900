package io.mpos.transactions.parameters

import io.mpos.transactions.parameters.validation.ParametersValidationUtils
import java.util.HashMap

/**
 * Builds parameter data object for billing details. Each method
 * populates a single value into the data structure and returns
 * this object to allow chaining.
 */
class BillingDetailsBuilder {

    /**
     * Keys are prefixed "billTo.". Setting a field again replaces its value, and unset fields are
     * left out entirely.
     */
    private val map = HashMap<String, String>()

    /**
     * Sets the street city.
     *
     * @param city city.
     * @return this builder.
     */
    fun city(city: String): BillingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(city, MAX_CITY_LENGTH, "city")
        map["billTo.city"] = city
        return this
    }

    /**
     * Additional comments which may be mentioned upon merchant statement.
     *
     * @param comments comments.
     * @return this builder.
     */
    fun comments(comments: String): BillingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(comments, MAX_COMMENTS_LENGTH, "comments")
        map["billTo.comments"] = comments
        return this
    }

    /**
     * Company name.
     *
     * @param company company.
     * @return this builder.
     */
    fun company(company: String): BillingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(company, MAX_COMPANY_LENGTH, "company")
        map["billTo.company"] = company
        return this
    }

    /**
     * Company Tax ID.
     *
     * @param companyTaxID company tax ID.
     * @return this builder.
     */
    fun companyTaxID(companyTaxID: String): BillingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(companyTaxID, MAX_COMPANY_TAX_ID_LENGTH, "company tax ID")
        map["billTo.companyTaxID"] = companyTaxID
        return this
    }

    /**
     * Country of payer in ISO 3166 alpha-2 format.
     *
     * @param country country.
     * @return this builder.
     */
    fun country(country: String): BillingDetailsBuilder {
        // Checked as letters only and at most 2 characters, matching ISO 3166 alpha-2 codes such
        // as "DE".
        ParametersValidationUtils.assertValidLettersOnly(country, MAX_COUNTRY_LENGTH, "country")
        map["billTo.country"] = country
        return this
    }

    /**
     * Customer ID.
     *
     * @param customerID customer ID.
     * @return this builder.
     */
    fun customerID(customerID: String): BillingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(customerID, MAX_CUSTOMER_ID_LENGTH, "customer ID")
        map["billTo.customerID"] = customerID
        return this
    }

    /**
     * Email.
     *
     * @param email email.
     * @return this builder.
     */
    fun email(email: String): BillingDetailsBuilder {
        // Email gets its own format check in addition to the 255-character limit.
        ParametersValidationUtils.assertValidEmail(email, MAX_EMAIL_LENGTH, "email")
        map["billTo.email"] = email
        return this
    }

    /**
     * Payer's first name.
     *
     * @param firstName first name.
     * @return this builder.
     */
    fun firstName(firstName: String): BillingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(firstName, MAX_FIRST_NAME_LENGTH, "first name")
        map["billTo.firstName"] = firstName
        return this
    }

    /**
     * Sets the hostname.
     *
     * @param hostname hostname.
     * @return this builder.
     */
    fun hostname(hostname: String): BillingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(hostname, MAX_HOSTNAME_LENGTH, "hostname")
        map["billTo.hostname"] = hostname
        return this
    }

    /**
     * Sets the IP address of the payer.
     *
     * @param ipAddress IP address.
     * @return this builder.
     */
    fun ipAddress(ipAddress: String): BillingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(ipAddress, MAX_IP_ADDRESS_LENGTH, "IP address")
        map["billTo.ipAddress"] = ipAddress
        return this
    }

    /**
     * Payer's last name.
     *
     * @param lastName last name.
     * @return this builder.
     */
    fun lastName(lastName: String): BillingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(lastName, MAX_LAST_NAME_LENGTH, "last name")
        map["billTo.lastName"] = lastName
        return this
    }

    /**
     * Sets the payer's middle name.
     *
     * @param middleName middle name.
     * @return this builder.
     */
    fun middleName(middleName: String): BillingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(middleName, MAX_MIDDLE_NAME_LENGTH, "middle name")
        map["billTo.middleName"] = middleName
        return this
    }

    /**
     * Sets the student ID or social security (US)
     *
     * @param personalID person ID.
     * @return this builder.
     */
    fun personalID(personalID: String): BillingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(personalID, MAX_PERSONAL_ID_LENGTH, "personal ID")
        map["billTo.personalID"] = personalID
        return this
    }

    /**
     * Phone number in E.164 format including plus and country code.
     *
     * @param phoneNumber phone number.
     * @return this builder.
     */
    fun phoneNumber(phoneNumber: String): BillingDetailsBuilder {
        // Only the length is checked here, so the caller must supply the E.164 form including the
        // plus sign.
        ParametersValidationUtils.assertValidMaxLength(phoneNumber, MAX_PHONE_NUMBER_LENGTH, "phone number")
        map["billTo.phoneNumber"] = phoneNumber
        return this
    }

    /**
     * Postal code.
     *
     * @param postalCode postal code.
     * @return this builder.
     */
    fun postalCode(postalCode: String): BillingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(postalCode, MAX_POSTAL_CODE_LENGTH, "postal code")
        map["billTo.postalCode"] = postalCode
        return this
    }

    /**
     * Payer's state.
     *
     * @param state state.
     * @return this builder.
     */
    fun state(state: String): BillingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(state, MAX_STATE_LENGTH, "state")
        map["billTo.state"] = state
        return this
    }

    /**
     * Street number and name (1)
     *
     * @param street1 street.
     * @return this builder.
     */
    fun street1(street1: String): BillingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(street1, MAX_STREET1_LENGTH, "street1")
        map["billTo.street1"] = street1
        return this
    }

    /**
     * Title (Mr., Mrs., dr., etc.)
     *
     * @param title title.
     * @return this builder.
     */
    fun title(title: String): BillingDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(title, MAX_TITLE_LENGTH, "title")
        map["billTo.title"] = title
        return this
    }

    /**
     * Creates billing details object.
     *
     * @return parameters.
     */
    fun build(): BillingDetailsParameters = BillingDetailsParameters(map)


    /**
     * Each limit counts the characters of the string as passed. Fields without a format rule get
     * only this length check.
     */
    companion object {
        private const val MAX_CITY_LENGTH = 50
        private const val MAX_COMMENTS_LENGTH = 255
        private const val MAX_COMPANY_LENGTH = 60
        private const val MAX_COMPANY_TAX_ID_LENGTH = 9
        private const val MAX_COUNTRY_LENGTH = 2
        private const val MAX_CUSTOMER_ID_LENGTH = 15
        private const val MAX_EMAIL_LENGTH = 255
        private const val MAX_FIRST_NAME_LENGTH = 60
        private const val MAX_HOSTNAME_LENGTH = 60
        // 45 characters fits the longest textual IPv6 form, an IPv6 address written with an
        // embedded dotted IPv4 tail.
        private const val MAX_IP_ADDRESS_LENGTH = 45
        private const val MAX_LAST_NAME_LENGTH = 60
        private const val MAX_MIDDLE_NAME_LENGTH = 60
        private const val MAX_PERSONAL_ID_LENGTH = 26
        private const val MAX_PHONE_NUMBER_LENGTH = 16
        private const val MAX_POSTAL_CODE_LENGTH = 9
        private const val MAX_STATE_LENGTH = 2
        private const val MAX_STREET1_LENGTH = 40
        private const val MAX_TITLE_LENGTH = 30
    }
}
