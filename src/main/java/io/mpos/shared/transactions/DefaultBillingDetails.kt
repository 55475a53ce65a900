/*
 * Holds optional customer billing fields, all nullable and mutable, and offers three operations on
 * them: a check that nothing is set, an in-place merge that copies another instance's non-null
 * values over this one, and conversion to the API `BillingDetails` type. Data flows one way, from
 * this holder into a new `BillingDetails`.
 */
package io.mpos.shared.transactions

import io.mpos.transactions.BillingDetails
import kotlin.jvm.JvmOverloads

data class DefaultBillingDetails @JvmOverloads constructor(
        var city: String? = null,
        var comments: String? = null,
        var company: String? = null,
        var companyTaxID: String? = null,
        var country: String? = null,
        var customerID: String? = null,
        var email: String? = null,
        var firstName: String? = null,
        var hostname: String? = null,
        var ipAddress: String? = null,
        var lastName: String? = null,
        var middleName: String? = null,
        var personalID: String? = null,
        var phoneNumber: String? = null,
        var postalCode: String? = null,
        var state: String? = null,
        var street1: String? = null,
        var title: String? = null) {

    /**
     * True only when all 18 fields are null; any single non-null value makes it false.
     */
    fun isBillingDetailsEmpty(): Boolean {
        return city == null && comments == null && company == null && companyTaxID == null && country == null
                && customerID == null && email == null && firstName == null && hostname == null && ipAddress == null
                && lastName == null && middleName == null && personalID == null && phoneNumber == null
                && postalCode == null && state == null && street1 == null && title == null
    }

    /**
     * Mutates and returns this same instance, not a copy. Non-null fields of the argument
     * overwrite ours, and its null fields leave ours untouched. Example: this has city "A" and
     * email null, the argument has city null and email "x", so the result has city "A" and email
     * "x". A null argument returns this unchanged.
     */
    fun mergeWithBillingDetails(billingDetails: DefaultBillingDetails?): DefaultBillingDetails {
        val result = this
        billingDetails?.let { billingDetails ->
            billingDetails.city?.let { result.city = it }
            billingDetails.comments?.let { result.comments = it }
            billingDetails.company?.let { result.company = it }
            billingDetails.companyTaxID?.let { result.companyTaxID = it }
            billingDetails.country?.let { result.country = it }
            billingDetails.customerID?.let { result.customerID = it }
            billingDetails.email?.let { result.email = it }
            billingDetails.firstName?.let { result.firstName = it }
            billingDetails.hostname?.let { result.hostname = it }
            billingDetails.ipAddress?.let { result.ipAddress = it }
            billingDetails.lastName?.let { result.lastName = it }
            billingDetails.middleName?.let { result.middleName = it }
            billingDetails.personalID?.let { result.personalID = it }
            billingDetails.phoneNumber?.let { result.phoneNumber = it }
            billingDetails.postalCode?.let { result.postalCode = it }
            billingDetails.state?.let { result.state = it }
            billingDetails.street1?.let { result.street1 = it }
            billingDetails.title?.let { result.title = it }
        }
        return result
    }

    /**
     * Arguments are positional and all are `String?`, so this order must match the
     * `BillingDetails` constructor. A swap would compile silently and put values in the wrong
     * fields.
     */
    fun toApiBillingDetails(): BillingDetails {
        return BillingDetails(
            city,
            comments,
            company,
            companyTaxID,
            country,
            customerID,
            email,
            firstName,
            hostname,
            ipAddress,
            lastName,
            middleName,
            personalID,
            phoneNumber,
            postalCode,
            state,
            street1,
            title
        )
    }
}
