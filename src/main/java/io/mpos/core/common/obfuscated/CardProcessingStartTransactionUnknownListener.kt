/*
 * Forwards only cancel and failure from the card module to the payment workflow, each unchanged.
 * dccSelection and pinUpdate only log an error. alternativeCard does nothing. Every other callback
 * logs and then fails the transaction through the workflow's errorTransaction. The workflow and
 * the optional customMessage, which replaces the default log text, are fixed at construction and
 * shared by all callbacks.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.transactions.DefaultTransaction
import java.util.Locale

/**
 * This listener handles only basic common callbacks (cancel and failure),
 * the rest are logged as an error and, where applicable, reported to the workflow as an internal inconsistency.
 */
class CardProcessingStartTransactionUnknownListener(private val paymentWorkflow: AbstractPaymentWorkflow, private val customMessage: String? = null) : CardProcessingDoneCallbacks {

    private val TAG = "CardProcessingStartTransactionUnknownListener"

    /**
     * Logs its own fixed text, not customMessage even when one was given, and returns false
     * without touching the workflow.
     */
    override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        logError(TAG, "This listener doesn't support dcc selection. Make sure the proper one is provided for the `selectedInterface` callback!")
        return false
    }

    override fun appSelection(accessory: PaymentAccessory, transaction: DefaultTransaction, applications: List<ApplicationInformation>) {
        reportInconsistency("appSelection")
    }

    override fun accountSelection() {
        reportInconsistency("accountSelection")
    }

    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        reportInconsistency("identified")
    }

    override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        reportInconsistency("onlineAuthorization")
    }

    /**
     * Returns false only after the workflow has already been sent an error, so the caller sees
     * both.
     */
    override fun continueAfterIdentification(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        reportInconsistency("continueAfterIdentification")
        return false
    }

    override fun alternativeCard(accessory: PaymentAccessory, transaction: DefaultTransaction, cardType: AbstractCardProcessingModule.CardType, magstripeInformation: MagstripeInformation?, isFallback: Boolean) {
        // Alternative cards are ignored by this listener
    }

    /**
     * The cancel reason is passed through as received, so the workflow alone decides how the
     * cancellation ends the transaction.
     */
    override fun cancel(accessory: PaymentAccessory, transaction: DefaultTransaction, cancelReason: AbstractCardProcessingModule.CancelReason) {
        paymentWorkflow.handleCancelReason(cancelReason)
    }

    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        reportInconsistency("approved")
    }

    /**
     * Only logs, so a PIN update does not stop the transaction, unlike the callbacks that go
     * through reportInconsistency.
     */
    override fun pinUpdate(accessory: PaymentAccessory, transaction: DefaultTransaction, pinUpdate: PinInformation, text: Array<String>?) {
        logUnsupported("pinUpdate")
    }

    /**
     * continueAction is never run; the transaction is failed instead.
     */
    override fun switchToShopperLanguage(cardPreferredLanguages: MutableList<Locale>, terminalLanguages: MutableList<Locale>, continueAction: Runnable) {
        reportInconsistency("switchToShopperLanguage")
    }

    override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        reportInconsistency("manualApplicationSelection")
    }

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        reportInconsistency("declined")
    }

    override fun emvError(accessory: PaymentAccessory, transaction: DefaultTransaction, emvErrorType: AbstractCardProcessingModule.EmvErrorType, fallbackStatus: AbstractCardProcessingModule.FallbackStatus?) {
        reportInconsistency("emvError")
    }

    /**
     * The card module's error is handed on as it is, whereas reportInconsistency builds a new
     * INTERNAL_INCONSISTENCY error.
     */
    override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
        paymentWorkflow.errorTransaction(error)
    }

    /**
     * Logs before failing the transaction, so the log entry comes before whatever the workflow
     * does on error.
     */
    private fun reportInconsistency(method: String) {
        logUnsupported(method)

        // For "approved" the message is "'approved' executed on
        // CardProcessingStartTransactionUnknownListener".
        val mposError = DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "'$method' executed on $TAG")
        paymentWorkflow.errorTransaction(mposError)
    }

    private fun logUnsupported(method: String){
        val defaultMessage = """This listener doesn't support `$method`.
        |Make sure the proper one is provided for the `selectedInterface` callback!""".trimMargin()
        // trimMargin strips the indentation up to the margin character, so the default for
        // "pinUpdate" is two lines, "This listener doesn't support `pinUpdate`." then the hint. A
        // non-null customMessage replaces this for every method, so the log then no longer names
        // the callback.
        logError(TAG, customMessage ?: defaultMessage)
    }
}
