/*
 * Holds an optional promotion code and additional code and converts them to the API
 * PromotionDetails type.
 */
package io.mpos.shared.transactions

import io.mpos.transactions.PromotionDetails

data class DefaultPromotionDetails @JvmOverloads constructor(
    var code: String? = null,
    var additionalCode: String? = null
) {

    fun toApiPromotionDetails(): PromotionDetails {
        return PromotionDetails(code, additionalCode)
    }
}
