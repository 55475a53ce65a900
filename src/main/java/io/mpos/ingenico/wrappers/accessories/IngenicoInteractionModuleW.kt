/*
 * Runs DCC selection on an Ingenico accessory on behalf of the shared interaction layer.
 * requestDccSelection builds a DccInfo from the transaction and its dccDetails. It hands that
 * DccInfo, together with a callback, to the Ingenico module's startDcc. The callback turns each
 * DccResult into the matching call on the shared listener. The transaction passed in is the one
 * handed back on every listener call, and Ingenico errors are mapped by MposErrorMapper before
 * they reach the listener.
 */
package io.mpos.ingenico.wrappers.accessories

import io.mpos.accessories.ingenico.datamodels.DccInfo
import io.mpos.accessories.ingenico.modules.IngenicoInteractionModule
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.ingenico.wrappers.errors.MposErrorMapper
import io.mpos.shared.accessories.modules.AbstractInteractionModule
import io.mpos.shared.accessories.modules.AccessoryInteractionModule
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener
import io.mpos.shared.accessories.modules.listener.InteractionConfirmationListener
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener
import io.mpos.shared.core.toDecimalNumber
import io.mpos.shared.transactions.Amount
import io.mpos.transactions.Transaction
import kotlin.time.ExperimentalTime

/**
 * Adapts IngenicoInteractionModule to AbstractInteractionModule, and forwards DCC selection to it.
 */
class IngenicoInteractionModuleW(
        accessory: PaymentAccessory,
        private val ingenicoInteractionModule: IngenicoInteractionModule
) : AbstractInteractionModule(accessory) {

    override fun requestConfirmation(listener: InteractionConfirmationListener?) {
        TODO("not implemented")
    }

    override fun requestApplicationSelection(applications: MutableList<ApplicationInformation>?, text: Array<out String>?, listener: InteractionApplicationSelectionListener?) {
        TODO("not implemented")
    }

    override fun requestCreditDebitSelection(listener: InteractionCreditDebitSelectionListener?) {
        TODO("not implemented")
    }

    override fun requestAccountSelection(listener: InteractionCheckingSavingsSelectionListener?) {
        TODO("not implemented")
    }

    /**
     * The when has one branch per DccResult kind. OriginalAmount and ConvertedAmount only report
     * which side was chosen, with the same transaction and no amounts. Error passes its error
     * through MposErrorMapper, so the listener receives the mapped error rather than the Ingenico
     * one.
     */
    @OptIn(ExperimentalTime::class)
    override fun requestDccSelection(transaction: Transaction, listener: DccSelectionRequestListener) {
        // bridge the input lambdas from the interface method with implementation
        val resultCallback: (result: AccessoryInteractionModule.DccResult) -> Unit = { result ->
            when (result) {
                is AccessoryInteractionModule.DccResult.OriginalAmount ->
                    listener.originalSelected(transaction)
                is AccessoryInteractionModule.DccResult.ConvertedAmount ->
                    listener.convertedSelected(transaction)
                is AccessoryInteractionModule.DccResult.Error ->
                    listener.failure(transaction, MposErrorMapper.map(result.error))
            }
        }

        // The original amount comes from the transaction itself, while the converted amount, rate
        // and markup come from its dccDetails. Each number becomes a decimal and each currency is
        // converted.
        val dccDetails = transaction.dccDetails
        // Example: a transaction of 10.00 in one currency, whose dccDetails give convertedAmount
        // 11.50 in another, rate 1.15 and markup 3, yields a DccInfo with originalAmount 10.00 in
        // the first currency, convertedAmount 11.50 in the second, rate 1.15 and markup 3. The
        // numbers are passed through as they are and are never recomputed from rate or markup.
        val dccInfo = DccInfo(
                convertedAmount = Amount(
                        value = dccDetails.convertedAmount.toDecimalNumber(),
                        currency = dccDetails.convertedCurrency.toMpCurrency()
                ),
                originalAmount = Amount(
                        value = transaction.amount.toDecimalNumber(),
                        currency = transaction.currency.toMpCurrency()
                ),
                rate = dccDetails.rate.toDecimalNumber(),
                markup = dccDetails.markup.toDecimalNumber()
        )

        // The listener is reached only through resultCallback, so the outcome is reported whenever
        // the Ingenico module invokes it.
        ingenicoInteractionModule.startDcc(dccInfo, resultCallback)
    }
}
