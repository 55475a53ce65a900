/*
 * Keeps a stored list of transactions waiting for a forced void and sends those voids in the
 * background once options for their merchant are known. At construction it loads the stored
 * entities, then pairs each options snapshot with the current entity list, emits the pairs one by
 * one and sends up to four voids at a time. Each send retries with growing delays while the error
 * looks like a network or server failure. An entity is removed from storage and from memory unless
 * its final result is an authentication failure. scheduleVoid and addProviderOptions feed the two
 * state flows that drive this pipeline.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.featureScope
import io.mpos.logger.logInfo
import io.mpos.provider.ProviderOptions
import io.mpos.shared.CommonResult
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory
import io.mpos.shared.network.services.sendForceVoid
import io.mpos.shared.processors.sydatra.VoidQueue
import io.mpos.shared.processors.sydatra.VoidQueueEntity
import io.mpos.shared.processors.sydatra.VoidQueueStorage
import io.mpos.shared.util.distinct
import io.mpos.shared.util.distinctBy
import io.mpos.shared.util.retryWhile
import io.mpos.transactions.TransactionStatusDetailsCodes
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update

class PersistentVoidQueue(

        private val serviceFactory: ForceVoidTransactionServiceFactory,
        private val storage: VoidQueueStorage,
        coroutineScope: CoroutineScope = featureScope + CoroutineName("VoidQueue")
) : VoidQueue {


    /**
     * Maps the attempt index to a wait before that attempt. Index 0 waits nothing, 3 waits 5000
     * ms, and every index from 8 up is capped at 120000 ms.
     */
    private fun retryDelayMillis(retryCount: Int): Long = when (retryCount) {
        0 -> 0L
        1 -> 1 * 1000L
        2 -> 2 * 1000L
        3 -> 5 * 1000L
        4 -> 10 * 1000L
        5 -> 20 * 1000L
        6 -> 30 * 1000L
        7 -> 60 * 1000L
        else -> 120 * 1000L
    }

    /**
     * Options keyed by merchant identifier. An entity is sent only after its merchantId has an
     * entry here.
     */
    private val providerOptionsFlow = MutableStateFlow<Map<String, ProviderOptions>>(mapOf())
    /**
     * In-memory mirror of the stored entities. Every change re-emits the whole list into the
     * pipeline below.
     */
    private val entitiesFlow = MutableStateFlow<List<VoidQueueEntity>>(emptyList())


    init {
        coroutineScope.launch {
            // Filled from storage before collection starts, so entities that storage already holds
            // are paired as soon as options for their merchant arrive.
            entitiesFlow.update { storage.entities() }

            // Each new options map cancels the inner collection started for the previous map, and
            // each new entity list cancels the emission of the previous list's items. Remaining
            // entities are therefore emitted again after every change, and the distinctBy key on
            // transaction id plus merchant secret key is applied to them before sending.
            providerOptionsFlow
                    .distinct()
                    .transformLatest { optionsMap ->
                        entitiesFlow
                                .map { it.pairWithOptions(optionsMap) }
                                .let { emitAll(it) }
                    }
                    .transformLatest { queueItems ->
                        emitAll(queueItems.asFlow())
                    }
                    .distinctBy { it.entity.transactionId to it.providerOptions.merchantSecretKey }
                    .flatMapMerge(concurrency = 4) { payload ->
                        suspend {
                            val (entity, providerOptions) = payload
                            val outcome = sendVoidWithRetry(entity, providerOptions)
                            // A SKIP outcome leaves the entity both in storage and in
                            // entitiesFlow.
                            if (outcome == VoidOutcome.DONE) {
                                // the entity leaves the queue whatever the removal result is
                                storage.remove(entity)
                                entitiesFlow.update { it - entity }
                            }
                        }.asFlow()
                    }
                    .collect()
        }
    }


    /**
     * A later call with the same merchant identifier replaces the earlier options. This re-pairs
     * every entity of that merchant.
     */
    override fun addProviderOptions(providerOptions: ProviderOptions) {
        providerOptionsFlow.update {
            it + mapOf(providerOptions.merchantIdentifier to providerOptions)
        }
    }


    override suspend fun scheduleVoid(
            transactionId: String,
            voidReason: VoidQueue.VoidReason,
            providerOptions: ProviderOptions
    ): Boolean {
        // Registers the options first, so the new entity can be paired as soon as it reaches
        // entitiesFlow.
        addProviderOptions(providerOptions)

        val entity = VoidQueueEntity(
                transactionId = transactionId,
                merchantId = providerOptions.merchantIdentifier,
                reason = voidReason,
                startTimestamp = System.currentTimeMillis(),
                providerMode = providerOptions.providerMode
        )

        // The entity is added to the in-memory list only if the storage write succeeds. After a
        // failed write the method returns false and nothing is sent.
        val result = storage.addOrUpdate(entity)
        if (result is CommonResult.Success) {
            entitiesFlow.update { it.plus(entity) }
        }
        return when (result) {
            is CommonResult.Success -> true
            is CommonResult.Error -> false
        }
    }


    /**
     * Entities whose merchantId has no options are left out of this round but kept in the list.
     * For example, entities for merchants A and B with options only for A give one item.
     */
    private fun List<VoidQueueEntity>.pairWithOptions(optionsByMerchant: Map<String, ProviderOptions>): List<QueueItem> {
        return mapNotNull { entity ->
            optionsByMerchant[entity.merchantId]?.let { options -> entity to options }
        }.map { (entity, options) ->
            QueueItem(entity, options)
        }
    }


    private suspend fun sendVoidWithRetry(
            entity: VoidQueueEntity,
            options: ProviderOptions
    ): VoidOutcome {
        val service = serviceFactory.create(options)

        // Converts the queue reason into the status detail code sent with the void. Every reason
        // is covered.
        val state = when (entity.reason) {
            VoidQueue.VoidReason.INCONCLUSIVE_STATUS -> TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_INCONCLUSIVE
            VoidQueue.VoidReason.ERROR_STATUS -> TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_ERROR
            VoidQueue.VoidReason.LOGOUT -> TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_LOGOUT
            VoidQueue.VoidReason.MERCHANT_ABORTED -> TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED
        }


        // Attempts after the first wait according to retryDelayMillis. For example, retryCount 2
        // waits 2000 ms before sending again.
        val result = retryWhile(::errorIndicatesThatBackendMightNotReceiveVoid) { retryCount ->
            if (retryCount > 0) {
                val delayMillis = retryDelayMillis(retryCount)
                logInfo("VoidQueue", "Retrying after $delayMillis ms")
                delay(delayMillis)
            }
            service.sendForceVoid(entity.transactionId, state).also { voidResult ->
                when (voidResult) {
                    is CommonResult.Success -> logInfo("VoidQueue", "Successfully voided transaction: ${entity.transactionId}")
                    is CommonResult.Error -> logInfo("VoidQueue", "Error while trying to void: ${voidResult.error}")
                }
            }
        }

        // Only an authentication failure keeps the entity queued. Success and any other final
        // error both count as DONE.
        if (result is CommonResult.Error && result.error.errorType == ErrorType.SERVER_AUTHENTICATION_FAILED) {
            logInfo("VoidQueue", "Skipping transaction because of failed authentication: ${entity.transactionId}")
            return VoidOutcome.SKIP
        }
        logInfo("VoidQueue", "Stop retrying for transaction: ${entity.transactionId}")
        return VoidOutcome.DONE
    }


    /**
     * Returns true only for the listed error types, where the backend may not have recorded the
     * void, so it is worth sending again.
     */
    private fun errorIndicatesThatBackendMightNotReceiveVoid(mposError: MposError): Boolean {
        return when (mposError.errorType) {
            ErrorType.SERVER_TIMEOUT, // no response from backend
            ErrorType.SERVER_UNAVAILABLE, // can't connect to backend
            ErrorType.SERVER_GATEWAY_UNAVAILABLE, // gateway not reachable
            ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED, // certificate pinning failed
            ErrorType.SERVER_INVALID_RESPONSE, // response not in expected format
            ErrorType.SERVER_ERROR -> true // unexpected error from backend

            else -> false
        }
    }


    private data class QueueItem(
            val entity: VoidQueueEntity,
            val providerOptions: ProviderOptions
    )


    /**
     * SKIP keeps the entity queued, and DONE removes it from storage and memory.
     */
    private enum class VoidOutcome { SKIP, DONE }


}
