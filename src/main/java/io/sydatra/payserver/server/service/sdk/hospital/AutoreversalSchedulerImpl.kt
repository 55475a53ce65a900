/*
 * Keeps registered transactions in a concurrent map keyed by identifier until they are approved,
 * completed or abandoned. When a tracked transaction completes as INCONCLUSIVE or ERROR, or its
 * SDK provider is hard reset, the entry is removed and passed to the Voider with a reason code. A
 * failing completion also returns a ProxyTransaction marked ERROR. transactionRegistered must come
 * first: a completion for an unregistered identifier is returned unchanged and nothing is voided.
 * When auto reversals are disabled, callers get a NullScheduler that does nothing.
 */
package io.sydatra.payserver.server.service.sdk.hospital

import io.mpos.provider.ProviderOptions
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.sydatra.payserver.server.service.sdk.ProxyTransaction
import io.sydatra.payserver.server.service.sdk.SdkProvider
import io.sydatra.payserver.server.service.setup.parser.PayServerConfiguration
import java.util.concurrent.ConcurrentHashMap
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class AutoreversalSchedulerImpl(
    private val voider: Voider
) : AutoreversalScheduler {

    /**
     * Each path removes entries atomically, so whichever of completion, approval or hard reset
     * gets to an entry first is the only one that acts on it, and a transaction is voided at most
     * once through this map.
     */
    private val incomplete = ConcurrentHashMap<String, Holder>()

    data class Holder(val transaction: TransactionToVoid, val sdkProvider: SdkProvider)

    companion object {
        val logger: Logger = LoggerFactory.getLogger(AutoreversalScheduler::class.java)!!
        // A single shared instance, so every caller with auto reversals enabled sees the same map.
        // NullScheduler, by contrast, is created fresh on each call.
        private val retryScheduler = AutoreversalSchedulerImpl(
            TransactionVoider(RetryFailedVoids())
        )

        @JvmStatic
        fun getScheduler(payServerConfiguration: PayServerConfiguration): AutoreversalScheduler {
            return if (payServerConfiguration.enableAutoReversals) {
                logger.info("Auto-reversal: Setting enabled, using retry scheduler")
                retryScheduler
            } else {
                logger.info("Auto-reversal: Setting disabled, using no-op scheduler")
                NullScheduler()
            }
        }
    }

    override fun transactionRegistered(
        transactionIdentifier: String,
        providerOptions: ProviderOptions,
        sdkProvider: SdkProvider
    ) {
        // A second registration of the same identifier keeps the first Holder and its provider,
        // and logs nothing.
        incomplete.computeIfAbsent(transactionIdentifier) {
            logger.info("Auto-reversal: Transaction $transactionIdentifier registered")
            Holder(
                TransactionToVoid(transactionIdentifier, providerOptions),
                sdkProvider
            )
        }
    }

    override fun transactionCompleted(transaction: Transaction?): Transaction? {
        if (transaction == null) {
            logger.info("Auto-reversal: Transaction finished without transaction object")
            return null
        }
        logger.info("Auto-reversal: Transaction ${transaction.identifier} completed with status ${transaction.status}")

        // An identifier that was never registered, or was already removed by approval or a hard
        // reset, is returned as it came, with no void.
        val completed = incomplete.remove(transaction.identifier) ?: return transaction

        // Example: status ERROR maps to ERROR_AUTOREVERSAL_ERROR, so a void is scheduled and the
        // caller receives a proxy reporting ERROR. Any other status maps to null, and the original
        // transaction is returned.
        val voidReason = when (transaction.status) {
            TransactionStatus.INCONCLUSIVE -> TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_INCONCLUSIVE
            TransactionStatus.ERROR -> TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_ERROR
            else -> null
        }
        if (voidReason != null) {
            voidTransaction(completed.transaction, voidReason)
            return ProxyTransaction(transaction).makeErrorWithReason(voidReason)
        }
        return transaction
    }

    override fun transactionStatusUpdated(transaction: Transaction?) {
        // Only APPROVED drops the entry; after that, a later completion finds nothing in the map
        // and never voids the transaction.
        if (transaction != null && transaction.status === TransactionStatus.APPROVED) {
            logger.info("Auto-reversal: Transaction (id: ${transaction.identifier}) status changed to ${transaction.status}, remove it from auto-reversal list")
            incomplete.remove(transaction.identifier)
        }
    }


    override fun hardResetTriggered(sdkProvider: SdkProvider) {
        logger.info("Auto-reversal: Client terminated connection, checking ongoing transactions")
        // filter builds a separate map, so removing entries from incomplete while looping below
        // does not disturb the iteration. Providers are matched by identity.
        val abort = incomplete.filter {
            it.value.sdkProvider === sdkProvider
        }
        abort.forEach { (identifier, holder) ->
            if (incomplete.remove(identifier, holder)) {
                voidTransaction(holder.transaction, TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_LOGOUT)
            }
        }
    }

    private fun voidTransaction(
        transactionToVoid: TransactionToVoid,
        voidReason: TransactionStatusDetailsCodes
    ) {
        logger.debug("Auto-reversal: Transaction ${transactionToVoid.transactionId} scheduled for auto-reversal")
        // The reason is stored on the object itself, so the TransactionToVoid handed to the voider
        // carries it.
        transactionToVoid.voidReason = voidReason
        voider.voidTransaction(transactionToVoid)
    }

    class NullScheduler : AutoreversalScheduler {
        override fun transactionRegistered(
            transactionIdentifier: String,
            providerOptions: ProviderOptions,
            sdkProvider: SdkProvider
        ) {
        }

        /**
         * Hands the transaction back unchanged, so callers behave as if no scheduler were present.
         */
        override fun transactionCompleted(transaction: Transaction?): Transaction? = transaction

        override fun transactionStatusUpdated(transaction: Transaction?) {}

        override fun hardResetTriggered(sdkProvider: SdkProvider) {}
    }
}
