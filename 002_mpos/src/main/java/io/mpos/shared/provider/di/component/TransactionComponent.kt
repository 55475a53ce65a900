/*
 * Declares an unscoped Dagger subgraph for a single transaction, reached through
 * DefaultProviderComponent.transactionComponentBuilder(). The Configuration and DefaultTransaction
 * bound on its builder feed the processor and transaction-provider modules, which produce the two
 * workflows it exposes.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Subcomponent

import io.mpos.core.common.obfuscated.StartableWorkflowInteraction
import io.mpos.core.common.obfuscated.TransactionProviderModule
import io.mpos.shared.provider.ProcessorModule
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.DefaultTransactionWorkflow

@Subcomponent(
    modules = [
        ProcessorModule::class,
        TransactionProviderModule::class
    ]
)
interface TransactionComponent {
    fun paymentWorkflow(): StartableWorkflowInteraction
    fun defaultTransactionWorkflow(): DefaultTransactionWorkflow

    @Subcomponent.Builder
    interface Builder {
        /**
         * Both instances must be set before build(), since neither type is nullable.
         */
        @BindsInstance
        fun configuration(configuration: Configuration): Builder
        @BindsInstance
        fun transaction(transaction: DefaultTransaction): Builder

        fun build(): TransactionComponent
    }
}
