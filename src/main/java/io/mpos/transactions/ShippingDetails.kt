package io.mpos.transactions

/**
 * Shipping data of a transaction.
 */
data class ShippingDetails(
    val city: String?,
    val company: String?,
    val country: String?,
    val firstName: String?,
    val lastName: String?,
    val phoneNumber: String?,
    val postalCode: String?,
    val state: String?,
    val street1: String?
)
