/*
 * Chainable builder that stores a promotion code and an additional code. Each is checked against a
 * 12-character limit before being put under "code" or "additionalCode", and build wraps the map in
 * PromotionDetailsParameters.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.parameters.validation.ParametersValidationUtils

class PromotionDetailsBuilder() {
    private val map = HashMap<String, String>()

    fun code(code: String): PromotionDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(code, MAX_CODE_LENGTH, "promotion code")
        map["code"] = code
        return this
    }

    fun additionalCode(additionalCode: String): PromotionDetailsBuilder {
        ParametersValidationUtils.assertValidMaxLength(additionalCode, MAX_ADDITIONAL_CODE_LENGTH, "promotion additional code")
        map["additionalCode"] = additionalCode
        return this
    }

    /**
     * The map is handed over without copying, so later setter calls change the result.
     */
    fun build(): PromotionDetailsParameters {
        return PromotionDetailsParameters(map)
    }

    companion object {
        private const val MAX_CODE_LENGTH = 12
        private const val MAX_ADDITIONAL_CODE_LENGTH = 12
    }

}
