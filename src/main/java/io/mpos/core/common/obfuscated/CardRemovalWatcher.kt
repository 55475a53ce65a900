/*
 * Routes the outcome of a card-removal prompt into the payment flow: a successful removal hands
 * the accessory to the supplied callback, a failure passes the error to the quick-chip listener's
 * payment workflow, and a cancel does nothing.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener

internal class CardRemovalWatcher(
    private val function: (Accessory) -> Unit,
    private val quickChipListener: QuickChipPaymentChargeListener
) : CardProcessingRemoveCardListener {

    override fun success(accessory: PaymentAccessory) {
        // The PaymentAccessory is passed as the broader Accessory type that the callback accepts.
        function.invoke(accessory)
    }

    override fun cancel(accessory: PaymentAccessory, cancelReason: AbstractCardProcessingModule.CancelReason) {
        // no not continue workflow
    }

    override fun failure(accessory: PaymentAccessory, error: MposError) {
        quickChipListener.paymentWorkflow.returnFailure(error)
    }
}
