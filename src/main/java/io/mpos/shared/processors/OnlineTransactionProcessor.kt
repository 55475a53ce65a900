/*
 * Extends TransactionProcessor with operations that run against the backend: lookups, execution
 * with account parameters, voids by identifier, refunds, captures, tip adjustments, incremental
 * authorization, DCC lookup, metrics submission, offline configuration and batch submission. No
 * method returns a result; each reports its outcome only through the listener passed in, so
 * callers must not treat a return as completion. Most methods also take a Locale alongside their
 * parameters.
 */
package io.mpos.shared.processors

import io.mpos.core.common.obfuscated.DccListener
import io.mpos.core.common.obfuscated.MerchantDetailsListener
import io.mpos.core.common.obfuscated.SubmittedTransactionsListener
import io.mpos.core.common.obfuscated.TransactionFailureListener
import io.mpos.core.common.obfuscated.TransactionListener2
import io.mpos.core.common.obfuscated.TransactionListener3
import io.mpos.core.common.obfuscated.TransactionResultListener
import io.mpos.core.common.obfuscated.TransactionResultListener2
import io.mpos.core.common.obfuscated.TransactionStatusListener
import io.mpos.core.common.obfuscated.TransactionWithCapabilitiesListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO
import io.mpos.transactions.AbortReason
import io.mpos.transactions.Transaction
import io.mpos.transactions.account.AccountParameters
import io.mpos.transactions.parameters.TransactionParameters
import java.util.Locale

interface OnlineTransactionProcessor : TransactionProcessor {
    /**
     * Takes a session identifier and a merchant identifier rather than a transaction identifier,
     * and does not take a Locale.
     */
    fun lookupTransactionWithSessionIdentifier(sessionIdentifier: String, merchantIdentifier: String, listener: TransactionWithCapabilitiesListener)
    fun lookupTransactionByIdentifierWithReducedTimeout(transactionIdentifier: String, locale: Locale,
                                                        listener: TransactionWithCapabilitiesListener)
    fun registerAndExecuteTransaction(transaction: Transaction, accountParameters: AccountParameters,
                                      locale: Locale, listener: TransactionStatusListener)
    /**
     * Overloads the inherited executeTransaction by adding AccountParameters, with the same
     * listener type.
     */
    fun executeTransaction(transaction: Transaction, accountParameters: AccountParameters,
                           locale: Locale, listener: TransactionStatusListener)
    /**
     * Unlike the inherited voidTransaction, this takes only an identifier plus an AbortReason, not
     * a Transaction object.
     */
    fun voidTransaction(transactionIdentifier: String, locale: Locale, abortReason: AbortReason,
                        listener: TransactionFailureListener)
    /**
     * Has the same parameter and listener types as the inherited refundTransactionV21; only the
     * name tells the two apart.
     */
    fun refundTransactionV2(parameters: TransactionParameters, locale: Locale, listener: TransactionListener3)

    fun captureTransaction(parameters: TransactionParameters, locale: Locale, listener: TransactionListener2)
    fun tipAdjustTransaction(parameters: TransactionParameters, locale: Locale,
                             listener: TransactionResultListener2)

    /**
     * Shares its listener type with the inherited sendTransactionMetrics, but here the caller
     * supplies the metrics list.
     */
    fun submitTransactionMetrics(metrics: List<BackendMetricsDTO>, listener: GenericOperationSuccessFailureListener<TransactionProcessor, Void?>)
    fun requestOfflineConfiguration(locale: Locale, listener: MerchantDetailsListener)
    /**
     * The offline transactions are sent together under one session identifier, and the result
     * comes back through a single listener.
     */
    fun submitTransactionsBatch(sessionIdentifier: String, offlineTransactions: List<Transaction>, listener: SubmittedTransactionsListener)
    fun dccLookup(transaction: Transaction, listener: DccListener)
    fun incrementalAuthorizationTransaction(parameters: TransactionParameters, locale: Locale, listener: TransactionResultListener)
}
