/*
 * Maps a workflow type to its default configuration.
 */
@file:JvmName("WorkflowConfigurationKt")

package io.mpos.transactions.parameters

import io.mpos.transactions.TransactionWorkflowType

fun defaultWorkflowConfiguration(workflowType: TransactionWorkflowType): WorkflowConfiguration =
    when (workflowType) {
        // MOTO gets builder defaults: no CVV or address required, review required.
        TransactionWorkflowType.MOTO -> WorkflowConfiguration.Builder().moto().build()
        else -> SimpleWorkflowConfiguration(workflowType)
    }
