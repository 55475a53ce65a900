/*
 * Lets Dagger supply a TransactionProcessor by asking the injected DefaultProvider for the
 * processor that matches the injected DefaultTransaction.
 */
package io.mpos.shared.provider

import dagger.Module
import dagger.Provides
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.transactions.DefaultTransaction

@Module
class ProcessorModule {

    @Provides
    fun abstractTransactionProcessor(
        defaultProvider: DefaultProvider,
        transaction: DefaultTransaction
    ): TransactionProcessor {
        return defaultProvider.getTransactionProcessor(transaction)
    }
}
