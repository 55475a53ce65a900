/*
 * Selects whether the transaction provider runs in test or live mode.
 */
package io.mpos.shared.transactions

enum class ProviderMode {
    Test, Live
}
