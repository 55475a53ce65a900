package io.mpos.transactions


/**
 * Billing data of a transaction.
 */
data class BillingDetails(
    val city: String?,
    val comments: String?,
    val company: String?,
    val companyTaxID: String?,
    val country: String?,
    val customerID: String?,
    val email: String?,
    val firstName: String?,
    val hostname: String?,
    val ipAddress: String?,
    val lastName: String?,
    val middleName: String?,
    val personalID: String?,
    val phoneNumber: String?,
    val postalCode: String?,
    val state: String?,
    val street1: String?,
    val title: String?
)
