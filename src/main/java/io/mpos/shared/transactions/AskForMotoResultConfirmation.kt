package io.mpos.shared.transactions

/**
 * The combined outcome of the address and CVV checks of a MOTO payment, confirmed on the terminal.
 */
enum class AskForMotoResultConfirmation {
    UNKNOWN,
    ALL_MATCH,
    ADDRESS_MATCH_ONLY,
    CVV_MATCH_ONLY,
    NO_DATA_MATCHES,
    DATA_NOT_CHECKED
}
