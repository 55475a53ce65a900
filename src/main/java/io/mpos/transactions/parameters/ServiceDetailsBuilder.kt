/*
 * Collects service category, subcategory and fee data under "service."-prefixed keys in a plain
 * string map. The code fields are length-checked against four characters. The fee amount is turned
 * into text first, and that text is what gets validated and stored. build returns the builder's
 * own map, so the map keeps changing if setters are called afterwards.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.parameters.validation.ParametersValidationUtils
import java.math.BigDecimal

/**
 * Builder for service categories and fees.
 */
class ServiceDetailsBuilder {
    private val map = HashMap<String, String>()

    /**
     * The service category code.
     */
    fun categoryCode(categoryCode: String): ServiceDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(categoryCode, MAX_CATEGORY_CODE_LENGTH, "category code")
        map["service.categoryCode"] = categoryCode
        return this
    }

    /**
     * The service subcategory code.
     */
    fun subcategoryCode(subcategoryCode: String): ServiceDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(subcategoryCode, MAX_SUBCATEGORY_CODE_LENGTH, "subcategory code")
        map["service.subcategoryCode"] = subcategoryCode
        return this
    }

    /**
     * The service fee amount.
     */
    fun feeAmount(feeAmount: BigDecimal): ServiceDetailsBuilder {
        // toPlainString avoids exponent notation and keeps the scale: 1E+2 becomes "100" and 12.50
        // stays "12.50". That exact string is what gets checked against the 15-character limit.
        val feeAmountString = feeAmount.toPlainString()
        ParametersValidationUtils.assertValidCostAmount(feeAmountString, "fee amount", MAX_FEE_AMOUNT_LENGTH)
        map["service.feeAmount"] = feeAmountString
        return this
    }

    /**
     * The service fee code.
     */
    fun feeCode(feeCode: String): ServiceDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(feeCode, MAX_FEE_CODE_LENGTH, "fee code")
        map["service.feeCode"] = feeCode
        return this
    }

    fun build(): Map<String, String> {
        return map
    }

    companion object {
        private const val MAX_CATEGORY_CODE_LENGTH = 4
        private const val MAX_SUBCATEGORY_CODE_LENGTH = 4
        private const val MAX_FEE_AMOUNT_LENGTH = 15
        private const val MAX_FEE_CODE_LENGTH = 4
    }
}
