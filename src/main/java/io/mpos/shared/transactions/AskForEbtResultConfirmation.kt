/*
 * Enumerates which of authorization code and voucher number matched, or unchecked/unknown.
 */
package io.mpos.shared.transactions

enum class AskForEbtResultConfirmation {
    UNKNOWN,
    ALL_MATCH,
    AUTHORIZATION_CODE_MATCH_ONLY,
    VOUCHER_NUMBER_MATCH_ONLY,
    NO_DATA_MATCHES,
    DATA_NOT_CHECKED
}
