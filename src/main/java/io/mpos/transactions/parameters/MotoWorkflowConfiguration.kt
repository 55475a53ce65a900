package io.mpos.transactions.parameters

import io.mpos.transactions.TransactionWorkflowType

/**
 * The constructor is private, so instances are created only through Builder.
 */
data class MotoWorkflowConfiguration private constructor(
    /** Indicates if CVV should be required in this MOTO workflow. */
    val isCvvRequired: Boolean,
    /** Indicates if address should be requested from the customer during this workflow. */
    val isAddressRequired: Boolean,
    /** Indicates if the customer should review his input before submitting a payment. */
    val isReviewRequired: Boolean
) : WorkflowConfiguration(TransactionWorkflowType.MOTO) {

    class Builder {
        private var isCvvRequired = false
        private var isAddressRequired = false
        /**
         * Review is required unless turned off; CVV and address are optional by default.
         */
        private var isReviewRequired = true

        fun cvvRequired(value: Boolean) = apply { isCvvRequired = value }
        fun addressRequired(value: Boolean) = apply { isAddressRequired = value }
        fun reviewRequired(value: Boolean) = apply { isReviewRequired = value }
        /**
         * Each call returns a new configuration from the current settings, so a builder can be
         * reused.
         */
        fun build(): MotoWorkflowConfiguration = MotoWorkflowConfiguration(
            isCvvRequired = isCvvRequired,
            isAddressRequired = isAddressRequired,
            isReviewRequired = isReviewRequired
        )
    }
}
