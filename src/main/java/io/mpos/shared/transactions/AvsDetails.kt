package io.mpos.shared.transactions

/**
 * The address entered for the address verification of a MOTO payment.
 */
interface AvsDetails {
    val street: String?
    val postcode: String?
}
