/*
 * Holds optional service category, subcategory, fee amount and fee code in a mutable data class,
 * and copies them by position into the API ServiceDetails type.
 */
package io.mpos.shared.transactions

import io.mpos.transactions.ServiceDetails
import java.math.BigDecimal

data class DefaultServiceDetails @JvmOverloads constructor(var categoryCode: String? = null,
                                 var subcategoryCode: String? = null,
                                 var feeAmount: BigDecimal? = null,
                                 var feeCode: String? = null) {

    fun toApiServiceDetails(): ServiceDetails {
        return ServiceDetails(categoryCode, subcategoryCode, feeAmount, feeCode)
    }

}
