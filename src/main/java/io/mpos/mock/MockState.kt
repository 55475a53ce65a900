/*
 * Mutable holder for the mock's last transaction state, null by default.
 */
package io.mpos.mock

data class MockState(
    var lastTransactionState: MockTransactionState? = null
)
