/*
 * Dagger subcomponent for one transaction: its builder binds the Configuration and
 * DefaultTransaction, then ProcessorModule and TransactionWorkflowModule supply the exposed
 * workflows, alongside bindings inherited from the provider component.
 */
package io.mpos.shared.provider.di

import dagger.BindsInstance
import dagger.Subcomponent
import io.mpos.internal.workflows.PaymentWorkflow
import io.mpos.internal.workflows.TransactionWorkflowModule
import io.mpos.shared.provider.ProcessorModule
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.DefaultTransactionWorkflow

@Subcomponent(modules = [ProcessorModule::class, TransactionWorkflowModule::class])
interface TransactionComponent {
    @Subcomponent.Builder
    interface Builder {
        /**
         * Both instances must be set before build(), because Dagger's generated builder rejects a
         * missing one.
         */
        @BindsInstance
        fun configuration(configuration: Configuration): Builder

        @BindsInstance
        fun transaction(transaction: DefaultTransaction): Builder

        fun build(): TransactionComponent
    }

    fun paymentWorkflow(): PaymentWorkflow
    fun defaultTransactionWorkflow(): DefaultTransactionWorkflow
}
