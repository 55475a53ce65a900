/*
 * Collects the merchant tax ID, the sales slip number and three tax amounts as strings in a map,
 * and each value passes a ParametersValidationUtils check first. The local and national amounts
 * share one validator. build returns the builder's own map.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.parameters.validation.ParametersValidationUtils
import java.math.BigDecimal

class TaxDetailsBuilder {
    private val map = HashMap<String, String>()
    /**
     * The merchant tax ID
     */
    fun merchantTaxId(merchantTaxId: String): TaxDetailsBuilder {
        ParametersValidationUtils.assertValidMerchantTaxId(merchantTaxId)
        map["merchantTaxId"] = merchantTaxId
        return this
    }

    /**
     * The sales slip number
     */
    fun salesSlipNumber(salesSlipNumber: Int): TaxDetailsBuilder {
        // The Int is validated in its decimal string form, so 42 is checked and stored as "42",
        // and -5 as "-5".
        ParametersValidationUtils.assertValidSalesSlipNumber(salesSlipNumber.toString())
        map["salesSlipNumber"] = salesSlipNumber.toString()
        return this
    }

    /**
     * The included tax amount
     */
    fun includedTaxAmount(taxAmount: BigDecimal): TaxDetailsBuilder {
        ParametersValidationUtils.assertValidTaxAmount(taxAmount)
        // BigDecimal.toString may use exponent notation: new BigDecimal("1E+3") is stored as
        // "1E+3", whereas ServiceDetailsBuilder stores fee amounts via toPlainString.
        map["taxAmount"] = taxAmount.toString()
        return this
    }

    /**
     * The included local tax amount
     */
    fun includedLocalTaxAmount(localTaxAmount: BigDecimal): TaxDetailsBuilder {
        ParametersValidationUtils.assertValidLocalOrNationalTaxAmount(localTaxAmount)
        map["localTaxAmount"] = localTaxAmount.toString()
        return this
    }

    /**
     * The included national tax amount
     */
    fun includedNationalTaxAmount(nationalTaxAmount: BigDecimal): TaxDetailsBuilder {
        ParametersValidationUtils.assertValidLocalOrNationalTaxAmount(nationalTaxAmount)
        map["nationalTaxAmount"] = nationalTaxAmount.toString()
        return this
    }

    fun build(): Map<String, String> {
        return map
    }

}
