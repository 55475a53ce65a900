/*
 * Outcome of a payment: Idle, Completed, or Failed carrying the MposError behind it.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError

sealed class PaymentResultState {
    object Idle : PaymentResultState()
    object Completed : PaymentResultState()
    data class Failed(val error: MposError) : PaymentResultState()
}
