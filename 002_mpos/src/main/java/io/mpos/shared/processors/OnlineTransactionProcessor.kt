package io.mpos.shared.processors

import io.mpos.core.common.obfuscated.AccessoryTransactionCallback
import io.mpos.core.common.obfuscated.DccCallback
import io.mpos.core.common.obfuscated.MerchantDetailsCallback
import io.mpos.core.common.obfuscated.SubmittedTransactionsCallback
import io.mpos.core.common.obfuscated.SurchargeLookupListener
import io.mpos.core.common.obfuscated.TransactionCallback
import io.mpos.core.common.obfuscated.TransactionCompletionCallback
import io.mpos.core.common.obfuscated.TransactionFailureCallback
import io.mpos.core.common.obfuscated.TransactionLookupCallback
import io.mpos.core.common.obfuscated.TransactionOperationCallback
import io.mpos.core.common.obfuscated.TransactionResultListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.transactions.AbortReason
import io.mpos.transactions.account.AccountParameters
import io.mpos.transactions.parameters.TransactionParameters
import java.util.Locale

/**
 * Interface with methods required for execution of the online only [Transaction] as seen by the core.
 */
interface OnlineTransactionProcessor : TransactionProcessor {

    /**
     * Looks up a transaction by its id within the given session identifier and delivers the result
     * to the callback.
     */
    fun lookupTransactionWithSessionIdentifier(
        transactionId: String,
        sessionIdentifier: String,
        callback: AccessoryTransactionCallback
    )

    /**
     * Same lookup keyed by a single identifier, with a shorter timeout than a normal lookup. The
     * locale is passed through to the request.
     */
    fun lookupTransactionByIdentifierWithReducedTimeout(
        identifier: String,
        locale: Locale,
        callback: AccessoryTransactionCallback
    )

    /**
     * Register and execute a [Transaction].
     *
     * @param transaction the transaction to execute
     * @param accountParameters the account parameters to use
     * @param locale the locale to use
     * @param listener the result listener
     *
     */
    fun registerAndExecuteTransaction(
        transaction: BaseTransaction,
        accountParameters: AccountParameters,
        locale: Locale,
        listener: TransactionResultListener
    )

    /**
     * Execute a [Transaction].
     *
     * @param transaction the transaction to execute
     * @param accountParameters the account parameters to use
     * @param locale the locale to use
     * @param listener the result listener
     *
     */
    fun executeTransaction(
        transaction: BaseTransaction,
        accountParameters: AccountParameters,
        locale: Locale,
        listener: TransactionResultListener
    )

    /**
     * Initiate the void of a [Transaction].
     *
     * @param transactionId identifier of the transaction that's to be voided.
     * @param locale      The [Locale] to be used.
     * @param abortReason the reason for the void.
     * @param listener    callback that will eventually deliver the result of the void call.
     */
    fun voidTransaction(
        transactionId: String,
        locale: Locale,
        abortReason: AbortReason,
        listener: TransactionFailureCallback
    )

    /**
     * Refund driven by transaction parameters rather than a transaction object. Completion is
     * reported through the callback.
     */
    fun refundTransactionV2(
        parameters: TransactionParameters,
        locale: Locale,
        callback: TransactionCompletionCallback
    )

    /**
     * Captures a transaction described by the parameters. The outcome arrives on the callback.
     */
    fun captureTransaction(
        parameters: TransactionParameters,
        locale: Locale,
        callback: TransactionCallback
    )
    /**
     * Adjusts the tip of a transaction identified by the parameters. The callback receives the
     * lookup-style result.
     */
    fun tipAdjustTransaction(
        parameters: TransactionParameters,
        locale: Locale,
        callback: TransactionLookupCallback
    )

    /**
     * Sends the given backend metrics. The listener is typed with Void, so success carries no
     * result value.
     */
    fun submitTransactionMetrics(
        backendMetrics: MutableList<BackendMetricsDTO>,
        listener: GenericOperationSuccessFailureListener<TransactionProcessor, Void>
    )

    /**
     * Requests the offline configuration, which is delivered as merchant details.
     */
    fun requestOfflineConfiguration(locale: Locale, callback: MerchantDetailsCallback)

    /**
     * Submits several transactions in one call under a single identifier. The callback receives
     * the submitted set.
     */
    fun submitTransactionsBatch(
        identifier: String,
        transactions: List<BaseTransaction>,
        callback: SubmittedTransactionsCallback
    )

    /**
     * Runs a DCC lookup for this transaction and reports through the callback.
     */
    fun dccLookup(
        transaction: BaseTransaction, callback: DccCallback
    )

    /**
     * Asks for surcharge details for the transaction. toSurchargeInformation later requires the
     * amount to be set.
     */
    fun surchargeLookup(transaction: BaseTransaction, surchargeLookupListener: SurchargeLookupListener)

    /**
     * Requests an incremental authorization described by the parameters.
     */
    fun incrementalAuthorizationTransaction(parameters: TransactionParameters, locale: Locale, callback: TransactionOperationCallback)
}
