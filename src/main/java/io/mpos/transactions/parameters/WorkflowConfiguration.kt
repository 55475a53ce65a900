/*
 * Sealed base tagging each workflow configuration with its type; Builder.moto() starts a MOTO
 * builder.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.TransactionWorkflowType

import java.io.Serializable

sealed class WorkflowConfiguration(
    val workflowType: TransactionWorkflowType
) : Serializable {
    class Builder {
        fun moto() = MotoWorkflowConfiguration.Builder()
    }
}
