/*
 * Declares the basic transaction contract that OnlineTransactionProcessor builds on: register,
 * execute, finalize, void, refund and send metrics. No method returns a value; every result comes
 * back only through the listener it is given, and most calls also take a Locale.
 */
package io.mpos.shared.processors

import io.mpos.accessories.AccessoryDetails
import io.mpos.core.common.obfuscated.TransactionCapabilitiesListener
import io.mpos.core.common.obfuscated.TransactionFailureListener
import io.mpos.core.common.obfuscated.TransactionListener3
import io.mpos.core.common.obfuscated.TransactionStatusListener
import io.mpos.core.common.obfuscated.TransactionUpdateListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.transactions.Transaction
import io.mpos.transactions.parameters.TransactionParameters
import java.util.Locale

interface TransactionProcessor {
    /**
     * Registration starts from parameters and accessory details rather than from a Transaction,
     * and reports through a capabilities listener.
     */
    fun registerTransaction(parameters: TransactionParameters,
                            accessoryDetails: AccessoryDetails,
                            listener: TransactionCapabilitiesListener)

    fun executeTransaction(transaction: Transaction, locale: Locale, listener: TransactionStatusListener)
    fun finalizeTransaction(transaction: Transaction, locale: Locale, listener: TransactionUpdateListener)
    fun voidTransaction(transaction: Transaction, locale: Locale, listener: TransactionFailureListener)
    fun refundTransactionV21(parameters: TransactionParameters, locale: Locale, listener: TransactionListener3)
    /**
     * Takes no metrics argument, so the implementation decides what to send.
     */
    fun sendTransactionMetrics(listener: GenericOperationSuccessFailureListener<TransactionProcessor, Void?>)
}
