/*
 * Supplies a TransactionProcessor for the injected transaction by asking DefaultProvider to choose
 * one; it is unscoped, so every injection asks again.
 */
package io.mpos.shared.provider

import dagger.Module
import dagger.Provides
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.transactions.DefaultTransaction

@Module
class ProcessorModule {

    @Provides
    fun abstractTransactionProcessor(defaultProvider: DefaultProvider, transaction: DefaultTransaction): TransactionProcessor {
        return defaultProvider.getTransactionProcessor(transaction)
    }

}
