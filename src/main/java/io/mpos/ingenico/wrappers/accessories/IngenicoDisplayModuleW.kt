/*
 * Adapts an IngenicoDisplayModule to the shared AbstractDisplayModule for a payment accessory.
 * Text and idle-screen requests go to the inner module. Its success and failure callbacks become
 * listener calls that carry the accessory, with failures converted by MposErrorMapper. PIN updates
 * never reach the inner module, and the timeout calls pass straight through.
 */
package io.mpos.ingenico.wrappers.accessories

import io.mpos.accessories.Accessory
import io.mpos.accessories.ingenico.modules.IngenicoDisplayModule
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.ingenico.wrappers.errors.MposErrorMapper
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.modules.AbstractDisplayModule
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener

/**
 * Proxy around IngenicoDisplayModule.
 */
class IngenicoDisplayModuleW(
        accessory: PaymentAccessory,
        private val innerModule: IngenicoDisplayModule
) : AbstractDisplayModule(accessory) {

    override fun displayText(text: Array<out String>, listener: GenericOperationSuccessFailureListener<Accessory, Array<out String>>?) {
        // The listener is optional; when it is null the text is still displayed and the outcome is
        // dropped.
        innerModule.display(
                text.asIterable(),
                success = {
                    listener?.onOperationSuccess(mAccessory, text)
                },
                failure = {
                    listener?.onOperationFailure(mAccessory, MposErrorMapper.map(it))
                }
        )
    }

    override fun displayIdleScreen(listener: DisplayIdleScreenListener?) {
        innerModule.displayIdleScreen(
                success = {
                    listener?.success(mAccessory)
                },
                failure = {
                    listener?.failure(mAccessory, MposErrorMapper.map(it))
                }
        )
    }

    override fun displayPinUpdate(pinInformation: PinInformation, text: Array<out String>, listener: DisplayPinUpdateListener?) {
        // Reports success at once without involving the device, echoing back the given PIN
        // information and text.
        listener?.success(mAccessory, pinInformation, text)
    }

    init {
        setLineWidth(-1)
    }

    /**
     * Both timeout methods forward with no listener, so their outcome is not reported to callers
     * here.
     */
    override fun displayIdleScreenAfterTimeout() {
        innerModule.displayIdleScreenAfterTimeout()
    }

    override fun cancelDisplayIdleScreenAfterTimeout() {
        innerModule.cancelDisplayIdleScreenAfterTimeout()
    }
}
