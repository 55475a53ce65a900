package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.shared.transactions.BaseTransaction

/**
 * Both callbacks ignore their arguments, so this fits where a listener is required but no reaction
 * is wanted.
 */
internal class EmptyContinueTransactionListener : CardProcessingContinueTransactionListener {
    override fun success(accessory: PaymentAccessory?, transaction: BaseTransaction?) {

    }

    override fun failure(accessory: PaymentAccessory?, transaction: BaseTransaction?, error: MposError?) {

    }
}
