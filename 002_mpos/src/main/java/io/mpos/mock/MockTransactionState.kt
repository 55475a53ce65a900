/*
 * Pairs a transaction with a mutable list of call types, empty by default.
 */
package io.mpos.mock

import io.mpos.shared.transactions.BaseTransaction

data class MockTransactionState @JvmOverloads constructor(
    val transaction: BaseTransaction,
    val calls: MutableList<MockCallType> = mutableListOf()
)
