/*
 * Dagger subcomponent, built through DefaultProviderComponent, that turns one Configuration and
 * one DefaultTransaction into the workflows that run that transaction.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Subcomponent
import io.mpos.core.common.obfuscated.StartableWorkflow
import io.mpos.core.common.obfuscated.WorkflowModule
import io.mpos.shared.provider.ProcessorModule
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.DefaultTransactionWorkflow

@Subcomponent(
    modules = [
        ProcessorModule::class,
        WorkflowModule::class
    ]
)
interface TransactionComponent {

    fun paymentWorkflow(): StartableWorkflow
    fun defaultTransactionWorkflow(): DefaultTransactionWorkflow

    @Subcomponent.Builder
    interface Builder {

        /**
         * Both instances are required before build(); modules here can inject Configuration and
         * DefaultTransaction along with every binding of the parent graphs.
         */
        @BindsInstance
        fun configuration(configuration: Configuration): Builder

        @BindsInstance
        fun transaction(transaction: DefaultTransaction): Builder

        fun build(): TransactionComponent
    }
}
