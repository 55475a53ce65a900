/*
 * Implements the card-processing continue-transaction callbacks with empty bodies, so any success
 * or failure reported to it is ignored.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.transactions.Transaction

internal class EmptyContinueTransactionListener : CardProcessingContinueTransactionListener {
    override fun success(accessory: PaymentAccessory?, transaction: Transaction?) {

    }

    /**
     * The error argument is dropped as well; nothing is logged or rethrown.
     */
    override fun failure(accessory: PaymentAccessory?, transaction: Transaction?, error: MposError?) {

    }
}
