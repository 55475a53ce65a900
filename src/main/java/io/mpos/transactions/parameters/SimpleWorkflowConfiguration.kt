package io.mpos.transactions.parameters

import io.mpos.transactions.TransactionWorkflowType

/**
 * The configuration of a workflow that has no settings beyond its type.
 */
class SimpleWorkflowConfiguration(workflowType: TransactionWorkflowType) : WorkflowConfiguration(workflowType)
