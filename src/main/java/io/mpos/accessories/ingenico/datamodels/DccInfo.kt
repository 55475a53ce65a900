/*
 * Pairs a converted amount with the original amount, plus rate and markup as decimal numbers.
 */
package io.mpos.accessories.ingenico.datamodels

import io.mpos.shared.core.DecimalNumber
import io.mpos.shared.transactions.Amount

data class DccInfo(
        val convertedAmount : Amount,
        val originalAmount: Amount,
        val rate: DecimalNumber,
        val markup: DecimalNumber
)
