/*
 * Receives the three card-detection callbacks of card processing. Its failure callback writes the
 * reported error to the warning log under the TerminalGateway tag.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.logger.logWarn
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener
import io.mpos.shared.paymentdetails.MagstripeInformation

internal class UnimplementedDetectCardListener(): CardProcessingDetectCardListener {
    override fun success(accessory: PaymentAccessory?, cardType: AbstractCardProcessingModule.CardType?, magstripeInformation: MagstripeInformation?) {
        TODO("Not yet implemented")
    }

    override fun failure(accessory: PaymentAccessory?, error: MposError?) {
        // The tag is a fixed string, so these entries appear under TerminalGateway rather than
        // this class's name. A null error prints as null.
        logWarn("TerminalGateway",
            "error: $error")
        TODO("Not yet implemented")
    }

    override fun cancel(accessory: PaymentAccessory?, cancelReason: AbstractCardProcessingModule.CancelReason?) {
        TODO("Not yet implemented")
    }
}
