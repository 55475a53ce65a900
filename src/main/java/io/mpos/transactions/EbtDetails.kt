/*
 * Category and currency are non-null, while voucher number and current balance may be null.
 */
package io.mpos.transactions

import io.mpos.transactions.parameters.EbtCategory
import java.math.BigDecimal

/**
 * EBT data of a transaction.
 */
interface EbtDetails {
    val category: EbtCategory
    val voucherNumber: String?
    val currentBalance: BigDecimal?
    val currency: Currency
}
