/*
 * Holds a transaction's mutable surcharge state and keeps status derived from statusDetails
 * through SurchargeStatus.fromStatusDetails. Instances come from fromSurchargeEnabled or the
 * defaults, change by merging or resetting, and are turned into a SurchargeDetails value.
 */
package io.mpos.shared.transactions

import io.mpos.transactions.SurchargeDetails
import io.mpos.transactions.SurchargeLookupStatus
import io.mpos.transactions.SurchargeStatus
import io.mpos.transactions.SurchargeStatusDetails

import java.math.BigDecimal

data class DefaultSurchargeDetails @JvmOverloads constructor(

    var status: SurchargeStatus = SurchargeStatus.NOT_AVAILABLE,

    var surchargeEnabled: Boolean = false,

    var surchargeLookupStatus: SurchargeLookupStatus = SurchargeLookupStatus.UNKNOWN,

    var statusDetails: SurchargeStatusDetails = SurchargeStatusDetails.NOT_AVAILABLE,

    var amount: BigDecimal? = null

) {

    /**
     * Setting statusDetails through here keeps status in step; assigning the var directly leaves
     * status stale.
     */
    fun updateStatusDetails(surchargeStatusDetails: SurchargeStatusDetails) {
        statusDetails = surchargeStatusDetails
        status = SurchargeStatus.fromStatusDetails(statusDetails)
    }

    /**
     * Copies details, amount (even null) and lookup status from the other instance;
     * surchargeEnabled is kept.
     */
    fun mergeWithSurchargeDetails(surchargeDetails: DefaultSurchargeDetails) {
        updateStatusDetails(surchargeDetails.statusDetails)
        amount = surchargeDetails.amount
        surchargeLookupStatus = surchargeDetails.surchargeLookupStatus
    }

    /**
     * True gives NOT_APPLIED details and false gives NOT_AVAILABLE; amount and lookup status are
     * left untouched.
     */
    fun resetWithCandidates(surchargeEnabled: Boolean) {
        if (surchargeEnabled) {
            updateStatusDetails(SurchargeStatusDetails.NOT_APPLIED)
        } else {
            updateStatusDetails(SurchargeStatusDetails.NOT_AVAILABLE)
        }
        this.surchargeEnabled = surchargeEnabled
    }

    /**
     * Status and surchargeEnabled are not passed on; only details, lookup status and amount are.
     */
    fun toSurchargeDetails(): SurchargeDetails {
        return SurchargeDetails(statusDetails, surchargeLookupStatus, amount)
    }

    override fun toString(): String {
        return "DefaultSurchargeDetails{surchargeEnabled=$surchargeEnabled, status=$status, " +
                "surchargeLookupStatus=$surchargeLookupStatus, statusDetails=$statusDetails, amount=$amount}"
    }

    companion object {

        fun fromSurchargeEnabled(surchargeEnabled: Boolean): DefaultSurchargeDetails {
            val details = DefaultSurchargeDetails()
            details.resetWithCandidates(surchargeEnabled)
            return details
        }
    }

}
