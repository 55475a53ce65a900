/*
 * Decides whether a magstripe swipe may proceed by checking the card's service code locally, and
 * reports the outcome to the StateListener: onReset lets the flow continue, while onChange carries
 * a FallbackReason that stops it. process first asks whether the local check applies. If it does,
 * evaluateServiceCode reads the service code through the details provider and runs its checks in a
 * fixed order. It may also rewrite the transaction's payment details from fallback to plain
 * magstripe.
 */
package io.mpos.core.common.obfuscated

import io.mpos.logger.logInfo
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionMode

class MagstripeServiceCodeWorkflow(private val transaction: DefaultTransaction, private val processingOptions: ProcessingOptionsContainer,
                                   private val detailsProvider: PaymentDetailsProviders.PaymentDetailsProvider,
                                   private val schemesContainer: PaymentDetailsSchemesContainer, private val callback: StateListener) : TransactionFlowStep() {
    private val logTag = "MagstripeServiceCodeVerificationWorkflowFragment"

    override fun process() {
        if (needsServiceCodeCheck()) {
            evaluateServiceCode()
        } else {
            // the backend performs the extended service code checks
            callback.onReset()
        }
    }

    /**
     * Offline transactions are always checked here, while online ones are checked only when the
     * accessory behaviors lack the extended backend service code checks.
     */
    private fun needsServiceCodeCheck(): Boolean {
        return if (transaction.mode == TransactionMode.OFFLINE) {
            true
        } else {
            // ... if extended backend checks are not in place, we need to check the service code now
            !processingOptions.accessoryBehaviors.contains(ProcessingOptions.Behavior.EXTENDED_MAGSTRIPE_SERVICE_CODE_BACKEND_CHECKS)
        }
    }

    private fun evaluateServiceCode() {
        val paymentWrapper = detailsProvider.provide(transaction.paymentDetails)
        val serviceCode = paymentWrapper.magstripeInformation.serviceCode
        if (serviceCode == null) {
            logInfo(logTag, "No service code found on card, card not supported")

            // no service code found --> card not supported
            callback.onChange(FallbackReason.CARD_NOT_SUPPORTED)
            return
        }

        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails

        // This runs before the goods/services check, so a chip card swiped without being marked as
        // fallback is sent back for insertion when ICC reading is allowed, while a swipe already
        // marked as fallback passes on.
        if (serviceCode.serviceCodeIndicatesChipPresent() && !paymentDetails.isFallback && processingOptions.isSourceAllowed(PaymentDetailsSource.ICC)) {

            logInfo(logTag, "Card has a chip, insert required")
            callback.onChange(FallbackReason.INSERT_REQUIRED)
            return
        }

        // The scheme container's flag can turn this goods/services restriction check off.
        if (!schemesContainer.isMagstripeLimitServiceCodeChecks && !serviceCode.serviceCodeIndicatesGoodsAndServicesAllowed()) {
            logInfo(logTag, "Goods/services are not allowed")
            callback.onChange(FallbackReason.CARD_NOT_SUPPORTED)
            return
        }

        // This is only reached when no check failed, and the details are changed in place so later
        // steps see a pure magstripe swipe with an unknown fallback reason.
        if (!serviceCode.serviceCodeIndicatesChipPresent() && paymentDetails.isFallback) {
            logInfo(logTag, "Card does not have a chip but we thought this was a magstripe fallback; setting to pure magstripe instead")
            paymentDetails.isFallback = false
            paymentDetails.fallbackReason = PaymentDetailsFallbackReason.UNKNOWN
            paymentDetails.source = PaymentDetailsSource.MAGNETIC_STRIPE
        }

        // everything okay? we can continue!
        callback.onReset()
    }

}
