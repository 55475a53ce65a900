/*
 * Holds a transaction and its SurchargeDetails together as one value.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.transactions.BaseTransaction
import io.mpos.transactions.SurchargeDetails

internal data class SurchargeLookupResult(
    val transaction: BaseTransaction,
    val surchargeDetails: SurchargeDetails
)
