package io.mpos.transactions.parameters

/**
 * A class representing Billing (Invoice) information.
 */
data class BillingDetailsParameters(internal val metadata: Map<String, String>)
