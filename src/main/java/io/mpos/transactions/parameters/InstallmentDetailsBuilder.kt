package io.mpos.transactions.parameters

import io.mpos.transactions.parameters.validation.ParametersValidationUtils

import java.util.HashMap

/**
 * Builder class for installment details
 * @param numberOfInstallments Number of installments
 */
class InstallmentDetailsBuilder constructor(numberOfInstallments: Int) {

    enum class PlanType(val value: String) {
        MERCHANT_FUNDED("11"),
        ISSUER_FUNDED("12")
    }

    private val map: MutableMap<String, String> = HashMap()

    init {
        ParametersValidationUtils.assertValidNumberOfInstallments(
                numberOfInstallments.toString()
        )
        // Set in the constructor, so every built map carries the installment count even when no
        // setter is called.
        map["installmentTotalCount"] = numberOfInstallments.toString()
    }

    /**
     * Setter for the plan type
     * @param planType The [PlanType]
     */
    fun planType(planType: PlanType): InstallmentDetailsBuilder {
        ParametersValidationUtils.assertValidPlanType(
                planType.value
        )
        map["installmentPlanType"] = planType.value
        return this
    }

    /**
     * Setter for the interest indicator
     * @param includesInterest Interest indicator value
     */
    fun includesInterest(includesInterest: Boolean): InstallmentDetailsBuilder {
        // Stored as the text "true" or "false"; calling the setter again replaces the earlier
        // value.
        map["installmentInterestIndicator"] = includesInterest.toString()
        return this
    }

    /**
     * Setter for the government plan indicator
     * @param governmentPlan Government plan indicator value
     */
    fun governmentPlan(governmentPlan: Boolean): InstallmentDetailsBuilder {
        map["installmentGovernmentPlan"] = governmentPlan.toString()
        return this
    }

    /**
     * Returns the builder's own map, not a copy, so setter calls made after build still change it.
     */
    fun build(): Map<String, String> {
        return map
    }
}
