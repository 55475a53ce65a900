/*
 * Holds mutable EBT card details behind the EbtDetails interface. mergeWithEbtDetails folds
 * another instance's values into this one, and equals and hashCode both use the same four fields,
 * so equal instances behave alike in hashed collections.
 */
package io.mpos.shared.transactions

import io.mpos.transactions.Currency
import io.mpos.transactions.EbtDetails
import io.mpos.transactions.parameters.EbtCategory
import java.math.BigDecimal

class DefaultEbtDetails : EbtDetails {
    /**
     * The EBT category
     */
    override var category: EbtCategory = EbtCategory.FOOD
    /**
     * The voucher number
     */
    override var voucherNumber: String? = null
    /**
     * The balance of the EBT card
     */
    override var currentBalance: BigDecimal? = null
    /**
     * The currency of the balance
     */
    override var currency : Currency = Currency.UNKNOWN

    /**
     * Only DefaultEbtDetails arguments are merged; other EbtDetails implementations are ignored.
     * Category is always copied, voucher number and balance only when non-null, and currency only
     * when not UNKNOWN.
     */
    fun mergeWithEbtDetails(ebtDetails: EbtDetails) {
        if (ebtDetails is DefaultEbtDetails) {
            category = ebtDetails.category
            if (ebtDetails.voucherNumber != null) {
                voucherNumber = ebtDetails.voucherNumber
            }
            if (ebtDetails.currentBalance != null) {
                currentBalance = ebtDetails.currentBalance
            }
            if (ebtDetails.currency != Currency.UNKNOWN) {
                currency = ebtDetails.currency
            }
        }
    }

    override fun toString(): String {
        return "DefaultEbtDetails{" +
                ", category=" + category +
                ", voucherNumber=" + voucherNumber +
                ", currentBalance=" + currentBalance +
                ", currency=" + currency +
                "}";
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DefaultEbtDetails) return false

        if (category != other.category) return false
        if (voucherNumber != other.voucherNumber) return false
        // BigDecimal equality also compares scale, so balances 1.0 and 1.00 are not equal.
        if (currentBalance != other.currentBalance) return false
        if (currency != other.currency) return false

        return true;
    }

    /**
     * Combines the fields with multiplier 31, treating a null voucher number or balance as 0.
     */
    override fun hashCode(): Int {
        var result = category.hashCode()
        result = 31 * result + (voucherNumber?.hashCode() ?: 0)
        result = 31 * result + (currentBalance?.hashCode() ?: 0)
        result = 31 * result + currency.hashCode()
        return result
    }
}
