/*
 * Gathers merchant identifiers under the fixed keys salesOrganizationId, subMerchantId and
 * merchantDescriptor. Each setter calls its own ParametersValidationUtils check before writing and
 * returns this for chaining.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.parameters.validation.ParametersValidationUtils

/**
 * Builder for merchant specific parameters.
 */
class MerchantDetailsBuilder {
    private val map = HashMap<String, String>()

    fun salesOrganizationId(salesOrganizationId: String): MerchantDetailsBuilder {
        ParametersValidationUtils.assertValidSaleOrganizationId(salesOrganizationId)
        map["salesOrganizationId"] = salesOrganizationId
        return this
    }

    fun subMerchantId(subMerchantId: String): MerchantDetailsBuilder {
        ParametersValidationUtils.assertValidSubMerchantId(subMerchantId)
        map["subMerchantId"] = subMerchantId
        return this
    }

    fun merchantDescriptor(descriptorName: String): MerchantDetailsBuilder {
        ParametersValidationUtils.assertValidMerchantDescriptorName(descriptorName)
        map["merchantDescriptor"] = descriptorName
        return this
    }

    /**
     * Returns the builder's own HashMap rather than a copy, so later setter calls show up in it.
     */
    fun build(): Map<String, String> {
        return map
    }
}
