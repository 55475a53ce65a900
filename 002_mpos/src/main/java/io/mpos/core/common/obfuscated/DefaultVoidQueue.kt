/*
 * Keeps a stored queue of transactions that must be force-voided and sends those voids in the
 * background. scheduleVoid writes an entry to storage first and then adds it to an in-memory state
 * flow. A coroutine started at construction loads the stored entries, starts each entry of the
 * current merchant once, and runs up to four voids at a time, each retried with backoff. When
 * retrying ends, the entry is removed from storage and from the flow, unless authentication
 * failed, in which case it stays in both.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.featureScope
import io.mpos.logger.logDebug
import io.mpos.logger.logInfo
import io.mpos.provider.ProviderOptions
import io.mpos.shared.CommonResult
import io.mpos.shared.ignoreError
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory
import io.mpos.shared.network.services.sendForceVoid
import io.mpos.shared.processors.sydatra.VoidQueue
import io.mpos.shared.processors.sydatra.VoidQueueEntity
import io.mpos.shared.processors.sydatra.VoidQueueStorage
import io.mpos.shared.util.retryWhile
import io.mpos.transactions.TransactionStatusDetailsCodes
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

internal class DefaultVoidQueue(private val serviceFactory: ForceVoidTransactionServiceFactory,
                                private val storage: VoidQueueStorage,
                                private val providerOptions: ProviderOptions,
                                coroutineScope: CoroutineScope = featureScope + CoroutineName("VoidQueue")) : VoidQueue {
    /**
     * Entries not yet finished. Every update emits the whole list again to the pipeline built in
     * init.
     */
    private val pendingEntities: MutableStateFlow<List<VoidQueueEntity>> = MutableStateFlow(listOf())

    init {
        coroutineScope.launch {
            // Seeds the list from storage before collecting starts, so entries stored earlier are
            // picked up.
            pendingEntities.getAndUpdate { storage.entities() }
            // Each emission repeats entries that already started, and add returns false for one
            // already in the set. Entries are never removed from it, so a skipped entry is not
            // started again by this instance.
            val startedEntities = mutableSetOf<VoidQueueEntity>()
            // Flattens each emitted list into single entries, drops those of other merchants, and
            // runs at most four void jobs concurrently.
            pendingEntities.flatMapMerge { it.asFlow() }
                    .filter { entity -> entity.merchantId == providerOptions.merchantIdentifier }
                    .filter { entity -> startedEntities.add(entity) }
                    .flatMapMerge(4) { voidQueueEntity ->
                        suspend {
                            when (sendVoidWithRetry(voidQueueEntity)) {
                                RetryOutcome.DONE -> {} //Continue
                                // Returns before cleanup, so the entry stays in storage and in the
                                // pending list.
                                RetryOutcome.SKIP -> return@suspend
                            }

                            // A storage failure is ignored, so the entry still leaves the
                            // in-memory list.
                            storage.remove(voidQueueEntity).ignoreError("Continue anyway")

                            pendingEntities.update { it - voidQueueEntity }
                        }.asFlow()
                    }
                    .launchIn(this)
        }
    }

    /**
     * Returns false without queuing if the storage write fails. Persisting before updating the
     * flow means a queued entry is also stored.
     */
    override suspend fun scheduleVoid(transactionId: String, voidReason: VoidQueue.VoidReason): Boolean {
        logDebug(message = "Schedule void of transaction ($transactionId) because of $voidReason")
        val entity = VoidQueueEntity(transactionId, providerOptions.merchantIdentifier, voidReason, System.currentTimeMillis(), providerOptions.providerMode)
        if (storage.addOrUpdate(entity) is CommonResult.Error) {
            return false
        }
        pendingEntities.update { it + entity }
        return true
    }

    private suspend fun sendVoidWithRetry(entity: VoidQueueEntity): RetryOutcome {
        logDebug(message = "sendVoidWithRetry: $entity")
        val forceVoidService = serviceFactory.create(providerOptions)
        // The reason decides which status details code is sent with the void.
        val transactionStatusDetailsCode = when (entity.reason) {
            VoidQueue.VoidReason.INCONCLUSIVE_STATUS -> TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_INCONCLUSIVE
            VoidQueue.VoidReason.ERROR_STATUS -> TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_ERROR
            VoidQueue.VoidReason.LOGOUT -> TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_LOGOUT
            VoidQueue.VoidReason.MERCHANT_ABORTED -> TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED
        }

        // The block repeats while the predicate accepts the returned error. The retry counter is 0
        // on the first attempt, so only later attempts wait, e.g. retry 3 waits 5000 ms.
        val result = retryWhile(::errorIndicatesThatBackendMightNotReceiveVoid) { retry ->
            if (retry > 0) {
                val delayMillis = backoffDelayMillis(retry)
                logInfo("VoidQueue", "Retrying after $delayMillis ms")
                delay(delayMillis)
            }
            forceVoidService.sendForceVoid(entity.transactionId, transactionStatusDetailsCode).also {
                when(it) {
                    is CommonResult.Success -> logInfo("VoidQueue", "Successfully voided transaction: ${entity.transactionId}")
                    is CommonResult.Error -> logInfo("VoidQueue", "Error while trying to void: ${it.error}")
                }
            }
        }
        // Only an authentication failure skips cleanup. Success and every other final error end as
        // DONE, and the entry is removed.
        if (result is CommonResult.Error && result.error.errorType == ErrorType.SERVER_AUTHENTICATION_FAILED) {
            logInfo("VoidQueue", "Skipping transaction because of failed authentication: ${entity.transactionId}")
            return RetryOutcome.SKIP
        }
        logInfo("VoidQueue", "Stop retrying for transaction: ${entity.transactionId}")
        return RetryOutcome.DONE
    }

    /**
     * Errors after which the backend may not have received the void. Only these lead to another
     * attempt.
     */
    private fun errorIndicatesThatBackendMightNotReceiveVoid(error: MposError) =
            when (error.errorType) {
                ErrorType.SERVER_TIMEOUT,
                ErrorType.SERVER_UNAVAILABLE,
                ErrorType.SERVER_GATEWAY_UNAVAILABLE,
                ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED,
                ErrorType.SERVER_INVALID_RESPONSE,
                ErrorType.SERVER_ERROR -> true
                else -> false
            }

    /**
     * Waits grow with each attempt: retry 1 waits 1000 ms, and retry 8 and above wait 120000 ms.
     */
    private fun backoffDelayMillis(retry: Int) = when (retry) {
        0 -> 0L
        1 -> 1_000L
        2 -> 2_000L
        3 -> 5_000L
        4 -> 10_000L
        5 -> 20_000L
        6 -> 30_000L
        7 -> 60_000L
        else -> 120_000L
    }

    /**
     * Tells the pipeline whether to remove the entry after sending.
     */
    private enum class RetryOutcome {
        /* ends processing */ SKIP, /* continue with cleanup if necessary */ DONE
    }

    companion object
}
