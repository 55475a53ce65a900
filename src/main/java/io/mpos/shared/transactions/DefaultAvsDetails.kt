/*
 * Mutable AvsDetails whose street and postcode both default to null.
 */
package io.mpos.shared.transactions

class DefaultAvsDetails(
    override var street: String? = null,
    override var postcode: String? = null
) : AvsDetails
