/*
 * Checks a swiped card's magstripe service code on the device, unless the transaction is not
 * offline and the extended backend service-code checks behavior is enabled, in which case it
 * finishes at once. Each start ends in one listener call: onResult with a detection state to stop,
 * or onFinished to go on, possibly after relabelling a fallback swipe as plain magstripe.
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
import io.mpos.core.common.obfuscated.MagstripeRefundWorkflow.MagstripeWrapperProvider

internal class MagstripeServiceCodeWorkflow(
    private val transaction: DefaultTransaction,
    private val processingOptionsContainer: ProcessingOptionsContainer,
    private val magstripeWrapperProvider: MagstripeWrapperProvider,
    private val schemesContainer: PaymentDetailsSchemesContainer,
    private val listener: OperationListener
): BaseWorkflowFragment() {
    private val logTag = "MagstripeServiceCodeVerificationWorkflowFragment"
    override fun start() {
        if (isBackendCheckSkipped()) {
            evaluateServiceCode()
        } else {
            listener.onFinished()
        }
    }

    /**
     * True when the mode is OFFLINE or the accessory behaviors lack the extended backend checks;
     * for example an ONLINE transaction that has that behavior gives false, so start calls
     * onFinished without local checks.
     */
    private fun isBackendCheckSkipped() =
        transaction.mode == TransactionMode.OFFLINE || !processingOptionsContainer.accessoryBehaviors.contains(
            ProcessingOptions.Behavior.EXTENDED_MAGSTRIPE_SERVICE_CODE_BACKEND_CHECKS
        )

    private fun evaluateServiceCode() {
        // The service code comes from the magstripe wrapper built over the current payment
        // details; null means the card carries none and it is rejected.
        val serviceCode = magstripeWrapperProvider.provide(transaction.paymentDetails).magstripeInformation.serviceCode
        if (serviceCode == null) {
            logInfo(logTag, "No service code found on card, card not supported")
            listener.onResult(DetectionState.CARD_NOT_SUPPORTED)
            return
        }

        // Assumes the payment details are DefaultPaymentDetails; any other type throws
        // ClassCastException.
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails

        // Order matters: a chip card that is not already a fallback, with ICC allowed, must be
        // inserted before goods-and-services is checked, and that check is skipped when the
        // schemes container limits service code checks.
        if (serviceCode.serviceCodeIndicatesChipPresent() &&
            !paymentDetails.isFallback &&
            processingOptionsContainer.isSourceAllowed(PaymentDetailsSource.ICC)
        ) {
            logInfo(logTag, "Card has a chip, insert required")
            listener.onResult(DetectionState.INSERT_REQUIRED)
        } else if (!schemesContainer.isMagstripeLimitServiceCodeChecks &&
            !serviceCode.serviceCodeIndicatesGoodsAndServicesAllowed()
        ) {
            logInfo(logTag, "Goods/services are not allowed")
            listener.onResult(DetectionState.CARD_NOT_SUPPORTED)
        } else {
            // A fallback swipe whose service code shows no chip is relabelled as pure magstripe
            // with UNKNOWN fallback reason before finishing.
            if (!serviceCode.serviceCodeIndicatesChipPresent() && paymentDetails.isFallback) {
                logInfo(
                    logTag,
                    "Card does not have a chip but we thought this was a " +
                            "magstripe fallback; setting to pure magstripe instead"
                )
                paymentDetails.isFallback = false
                paymentDetails.fallbackReason = PaymentDetailsFallbackReason.UNKNOWN
                paymentDetails.source = PaymentDetailsSource.MAGNETIC_STRIPE
            }
            listener.onFinished()
        }
    }

}
