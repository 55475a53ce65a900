package io.mpos.transactions.parameters

import io.mpos.transactions.TransactionWorkflowType

/**
 * The configuration of an EBT workflow: a voucher or a card transaction, a balance inquiry or not,
 * and the benefit category.
 */
data class EbtWorkflowConfiguration(
    val isVoucher: Boolean,
    val isBalanceInquiry: Boolean,
    val category: EbtCategory
) : WorkflowConfiguration(TransactionWorkflowType.EBT)
