/*
 * Implements CardProcessingCallbacks for cases where card processing is not expected, rejecting
 * most callbacks instead of handling them. DCC and surcharge selection only log an error and
 * return false. Most other callbacks log and then fail the transaction through the workflow's
 * errorTransaction with an INTERNAL_INCONSISTENCY error. Cancel reasons and reported failures are
 * forwarded to the workflow, pinUpdate only logs, and alternativeCard does nothing.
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
 * delegate receives every outcome this listener produces. A non-null fallbackMessage replaces the
 * text logged by logUnsupportedCallback, but not the two selection messages that are logged
 * directly.
 */
class CardProcessingUnsupportedListener(
    private val delegate: AbstractPaymentWorkflow,
    private val fallbackMessage: String? = null
) : CardProcessingCallbacks {

    private val logTag = "CardProcessingStartTransactionUnknownListener"

    override fun dccSelection(
        p: PaymentAccessory,
        tx: DefaultTransaction
    ): Boolean {
        logError(
            logTag,
            "This listener doesn't support dcc selection. Make sure the proper one is provided for the `selectedInterface` callback!"
        )
        // Returning false reports that no DCC selection was made, and the transaction is left
        // running, unlike with reportUnsupported.
        return false
    }

    override fun surchargeSelection(p: PaymentAccessory, tx: DefaultTransaction): Boolean {
        logError(
            logTag,
            "This listener doesn't support surcharge selection. Make sure the proper one is provided for the `selectedInterface` callback!"
        )
        return false
    }

    override fun appSelection(
        p: PaymentAccessory,
        tx: DefaultTransaction,
        applications: List<ApplicationInformation>
    ) {
        reportUnsupported("appSelection")
    }

    override fun accountSelection() {
        reportUnsupported("accountSelection")
    }

    override fun identified(p: PaymentAccessory, tx: DefaultTransaction) {
        reportUnsupported("identified")
    }

    /**
     * Only defers to the CardProcessingCallbacks default, so what happens to block is decided
     * there.
     */
    override fun onStarted(block: () -> Unit) {
        super.onStarted(block)
    }

    override fun onStartFailed(error: MposError, block: () -> Unit) {
        super.onStartFailed(error, block)
    }

    override fun onAborted(block: () -> Unit) {
        super.onAborted(block)
    }

    override fun onlineAuthorization(p: PaymentAccessory, tx: DefaultTransaction) {
        reportUnsupported("onlineAuthorization")
    }

    override fun continueAfterIdentification(p: PaymentAccessory, tx: DefaultTransaction): Boolean {
        reportUnsupported("continueAfterIdentification")
        // The transaction has already been failed through reportUnsupported before false is
        // returned.
        return false
    }

    override fun alternativeCard(
        p: PaymentAccessory,
        tx: DefaultTransaction,
        cardType: AbstractCardProcessingModule.CardType,
        information: MagstripeInformation?,
        fallback: Boolean,
    ) {
        // Ignored by this listener
    }

    override fun cancel(
        p: PaymentAccessory,
        tx: DefaultTransaction,
        cancelReason: AbstractCardProcessingModule.CancelReason,
    ) {
        // Cancellation is not treated as an inconsistency, and the reason is passed straight to
        // the workflow.
        delegate.handleCancelReason(cancelReason)
    }

    override fun approved(p: PaymentAccessory, tx: DefaultTransaction) {
        reportUnsupported("approved")
    }

    override fun pinUpdate(
        p: PaymentAccessory,
        tx: DefaultTransaction,
        pinUpdate: PinInformation,
        pinVerificationMessage: Array<String>?,
    ) {
        // Only logs, so unlike most callbacks a PIN update does not fail the transaction.
        logUnsupportedCallback("pinUpdate")
    }

    override fun switchToShopperLanguage(
        cardPreferredLanguages: List<Locale>,
        terminalLanguages: List<Locale>,
        continueAction: Runnable,
    ) {
        reportUnsupported("approved")
    }

    override fun manualApplicationSelection(
        p: PaymentAccessory,
        tx: DefaultTransaction,
    ) {
        reportUnsupported("approved")
    }

    override fun declined(p: PaymentAccessory, tx: DefaultTransaction) {
        reportUnsupported("approved")
    }

    override fun emvError(
        p: PaymentAccessory,
        tx: DefaultTransaction,
        errorType: AbstractCardProcessingModule.EmvErrorType,
        status: AbstractCardProcessingModule.FallbackStatus?,
    ) {
        reportUnsupported("emvError")
    }

    override fun failure(p: PaymentAccessory, tx: DefaultTransaction, error: MposError) {
        // The reported error is passed on unchanged rather than wrapped in an
        // INTERNAL_INCONSISTENCY error.
        delegate.errorTransaction(error)
    }

    /**
     * Logs first, then fails the transaction. For example, reportUnsupported("identified")
     * produces the message "'identified' executed on
     * CardProcessingStartTransactionUnknownListener".
     */
    private fun reportUnsupported(method: String) {
        logUnsupportedCallback(method)
        val mposError = DefaultMposError(
            ErrorType.INTERNAL_INCONSISTENCY,
            "'$method' executed on $logTag"
        )
        delegate.errorTransaction(mposError)
    }

    /**
     * trimMargin strips the indent and the '|' from the second line, giving a two-line message.
     * When fallbackMessage is set, it is logged verbatim whatever the method name.
     */
    private fun logUnsupportedCallback(method: String) = logError(
        logTag,
        fallbackMessage
            ?: """This listener doesn't support `$method`.
                |Make sure the proper one is provided for the `selectedInterface` callback!""".trimMargin()
    )
}
