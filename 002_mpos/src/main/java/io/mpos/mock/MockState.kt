/*
 * Holds mutable mock state: the last transaction's state, initially null.
 */
package io.mpos.mock

data class MockState(
    var lastTransactionState: MockTransactionState? = null
)
