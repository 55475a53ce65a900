package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.transactions.DefaultTransaction
import java.util.Locale

/**
 * Dummy implementation of CardProcessingStartTransactionListener; every callback
 * throws NotImplementedError.
 */
internal class CardProcessingStartListenerStub : CardProcessingStartTransactionListener {

    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        TODO("Not yet implemented")
    }

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        TODO("Not yet implemented")
    }

    override fun onlineAuthorization(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ) {
        TODO("Not yet implemented")
    }

    /**
     * continueAction is never run because the throw happens first, so any step a caller chains
     * onto that Runnable does not go ahead.
     */
    override fun switchToShopperLanguage(
        cardPreferredLanguages: MutableList<Locale>,
        terminalLanguages: MutableList<Locale>,
        continueAction: Runnable
    ) {
        TODO("Not yet implemented")
    }

    override fun accountSelection() {
        TODO("Not yet implemented")
    }

    /**
     * The applications list is neither read nor changed, and no choice among its entries is
     * reported back.
     */
    override fun appSelection(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        applications: MutableList<ApplicationInformation>
    ) {
        TODO("Not yet implemented")
    }

    override fun cancel(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        cancelReason: AbstractCardProcessingModule.CancelReason
    ) {
        TODO("Not yet implemented")
    }

    override fun emvError(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        emvErrorType: AbstractCardProcessingModule.EmvErrorType,
        fallbackStatus: AbstractCardProcessingModule.FallbackStatus?
    ) {
        TODO("Not yet implemented")
    }

    /**
     * Neither pinUpdate nor the optional text array is inspected, so a null text takes the same
     * path as a filled one.
     */
    override fun pinUpdate(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        pinUpdate: PinInformation,
        text: Array<out String>?
    ) {
        TODO("Not yet implemented")
    }

    /**
     * Declared to return Boolean, yet no true or false is ever produced; the caller receives the
     * thrown error instead of a decision.
     */
    override fun continueAfterIdentification(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ): Boolean {
        TODO("Not yet implemented")
    }

    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        TODO("Not yet implemented")
    }

    /**
     * As with continueAfterIdentification, the Boolean result type is never met with an actual
     * value.
     */
    override fun dccSelection(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ): Boolean {
        TODO("Not yet implemented")
    }

    override fun failure(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        error: MposError
    ) {
        TODO("Not yet implemented")
    }

    /**
     * The nullable magstripeInformation and the isFallback flag make no difference here; every
     * combination throws alike.
     */
    override fun alternativeCard(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        cardType: AbstractCardProcessingModule.CardType,
        magstripeInformation: MagstripeInformation?,
        isFallback: Boolean
    ) {
        TODO("Not yet implemented")
    }

    override fun manualApplicationSelection(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ) {
        TODO("Not yet implemented")
    }
}
