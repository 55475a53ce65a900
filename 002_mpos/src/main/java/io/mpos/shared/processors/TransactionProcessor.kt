package io.mpos.shared.processors

import io.mpos.accessories.AccessoryDetails
import io.mpos.core.common.obfuscated.TransactionCapabilitiesCallback
import io.mpos.core.common.obfuscated.TransactionCompletionCallback
import io.mpos.core.common.obfuscated.TransactionFailureCallback
import io.mpos.core.common.obfuscated.TransactionResultListener
import io.mpos.core.common.obfuscated.TransactionStatusListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.transactions.parameters.TransactionParameters
import java.util.Locale

/**
 * Base processor contract. OnlineTransactionProcessor extends it and adds overloads:
 * executeTransaction with account parameters, and voidTransaction by transaction id with an abort
 * reason.
 */
interface TransactionProcessor {

    /**
     * Register a [Transaction] object with the installed processor.
     *
     * @param transactionParameters The parameters of the transaction to register.
     * @param accessoryDetails   Details of the accessory used for the transaction.
     * @param callback           [TransactionCapabilitiesCallback] to which the result is delivered.
     */
    fun registerTransaction(
        transactionParameters: TransactionParameters,
        accessoryDetails: AccessoryDetails,
        callback: TransactionCapabilitiesCallback
    )

    /**
     * Execute a [Transaction].
     *
     * @param transaction     The [Transaction] object to execute.
     * @param locale          The [Locale] to be used.
     * @param listener        The [TransactionResultListener] to which the result is delivered as soon as available.
     *
     */
    fun executeTransaction(
        transaction: BaseTransaction,
        locale: Locale,
        listener: TransactionResultListener
    )


    /**
     * Finalize a [Transaction] object.
     *
     * @param transaction The transaction to finalize
     * @param locale The locale
     * @param statusListener The listener to which the result is delivered
     */
    fun finalizeTransaction(
        transaction: BaseTransaction,
        locale: Locale,
        statusListener: TransactionStatusListener
    )

    /**
     * Initiate the void of a [Transaction].
     *
     * @param transaction the [Transaction] that's to be voided.
     * @param locale      The [Locale] to be used.
     * @param listener    callback that will eventually deliver the result of the void call.
     */
    fun voidTransaction(
        transaction: BaseTransaction,
        locale: Locale,
        listener: TransactionFailureCallback
    )


    /**
     * Refund a transaction described by the given parameters.
     *
     * @param transactionParameters the parameters of the refund.
     * @param locale      The [Locale] to be used.
     * @param listener    callback that will eventually deliver the result of the refund call.
     */
    fun refundTransactionV21(
        transactionParameters: TransactionParameters,
        locale: Locale,
        listener: TransactionCompletionCallback
    )


    /**
     * Sends collected transaction metrics. The listener is typed with Void, so success delivers no
     * result value. Failure is reported through the same listener.
     */
    fun sendTransactionMetrics(listener: GenericOperationSuccessFailureListener<TransactionProcessor, Void>)
}
