package io.mpos.core.common.obfuscated

import io.mpos.feature.BaseFeature
import io.mpos.feature.Gateway
import io.mpos.feature.currentState
import io.mpos.utils.exhaustive

import kotlinx.coroutines.CoroutineScope

/**
 * Sends queued metrics to the backend one at a time, in queue order. The scheduler's Reset action
 * triggers a retry after a network failure.
 */
internal class MetricsSenderFeature(initialState : MetricsDispatchState,
                                    scope : CoroutineScope,
                                    private val schedulerGateway: Gateway<Long, MetricsAction.Reset>,
                                    private val metricsBackendGateway: Gateway<MetricsBackendRequest, MetricsAction.MetricsResult>,
                                    private val maxRetries: Int,
                                    private val timeoutBetweenRetries: (queueSize: Int) -> Long)
    : BaseFeature<MetricsDispatchState, MetricsAction>(initialState,
                                                       scope,
                                                       listOf(schedulerGateway, metricsBackendGateway),
                                                       "MetricsSenderFeature") {

    override suspend fun handleAction(action : MetricsAction) {
        when (action) {
            is MetricsAction.SendMetrics -> handleRequest(action)
            is MetricsAction.MetricsResult -> {
                when (action) {
                    is MetricsAction.MetricsResult.Success -> sendFirstMetric()
                    is MetricsAction.MetricsResult.NetworkFailure -> retryRequest()
                    // In case of a GenericFailure, remove the first metric from the queue and try to send the others
                    is MetricsAction.MetricsResult.GenericFailure -> sendFirstMetric()
                }
            }
            is MetricsAction.Reset -> {
                sendDelayed()
            }
        }.exhaustive
    }

    /**
     * Request coming from the API, the state can be IDLE or PENDING_METRICS.
     * If the state is IDLE after receiving a new request we move to PENDING_METRICS and send the request to the backend.
     * If the state is PENDING_METRIC after receiving a new request we move to PENDING_METRICS and we update the state queue.
     */
    private suspend fun handleRequest(action : MetricsAction.SendMetrics) {
        val currentState: MetricsDispatchState = this.currentState

        // Requests arriving in any other state are dropped.
        when (currentState) {
            is MetricsDispatchState.IdleState -> sendRequestNow(action)
            is MetricsDispatchState.PendingMetrics -> appendToState(currentState, action)

            else -> {
                // skip
            }
        }
    }


    /**
     * Update the current state appending the current metric to the queue.
     */
    private suspend fun appendToState(currentState : MetricsDispatchState.PendingMetrics,
                                      action : MetricsAction.SendMetrics) {
        updateState {
            // Later requests overwrite merchantId and providerMode, so every queued metric sent
            // afterwards uses the latest values.
            val newQueue = currentState.metricsQueue + action.metrics
            currentState.copy(metricsQueue = newQueue, merchantId = action.merchantId, providerMode = action.providerMode)
        }
    }

    /**
     * Change the state to pending metric and send the current metric to the backend.
     */
    private suspend fun sendRequestNow(action : MetricsAction.SendMetrics) {
        // The state is set before sending so that a result arriving at once finds SENDING.
        updateState {
            MetricsDispatchState.PendingMetrics(
                current = action.metrics,
                metricsQueue = listOf(action.metrics),
                outputState = MetricsBackendState.SENDING,
                merchantId = action.merchantId,
                providerMode = action.providerMode
            )
        }

        metricsBackendGateway.sendRequest(MetricsBackendRequest(
            merchantId = action.merchantId,
            providerMode = action.providerMode,
            payload = action.metrics
        ))
    }

    /**
     * Remove the current metric from the queue and send the next one, or go idle if none is left.
     */
    private suspend fun sendFirstMetric() {
        val currentState: MetricsDispatchState = this.currentState
        // Results are acted on only while a request is in flight (SENDING). A late or repeated
        // result in any other state is ignored.
        if (currentState !is MetricsDispatchState.PendingMetrics ||  currentState.outputState != MetricsBackendState.SENDING) return

        when (val metricQueueSize = currentState.metricsQueue.size) {
            // Queue size 0 or 1 means only the metric just handled remained, so nothing is left
            // and the feature goes idle.
            0, 1 -> updateState { MetricsDispatchState.IdleState }
            else -> {
                val newCurrent = updateState {
                    // List minus element removes only the first equal entry. With size of at least
                    // 2, at least one entry remains, so first() cannot throw.
                    val updatedQueue = currentState.metricsQueue - currentState.current
                    currentState.copy(
                        current = updatedQueue.first(),
                        metricsQueue = updatedQueue,
                        outputState = MetricsBackendState.SENDING,
                        numberOfRetries = 0
                    )
                }

                metricsBackendGateway.sendRequest(MetricsBackendRequest(
                    merchantId = newCurrent.merchantId,
                    providerMode = newCurrent.providerMode,
                    payload = newCurrent.current
                ))
            }
        }
    }

    /**
     * Set the state to DELAY_AFTER_BACKEND_UNAVAILABLE and use the scheduler to send a delayed request.
     */
    private suspend fun retryRequest() {
        val currentState: MetricsDispatchState = this.currentState
        if (currentState !is MetricsDispatchState.PendingMetrics || currentState.outputState != MetricsBackendState.SENDING) return

        val numberOfRetries = currentState.numberOfRetries
        val size = currentState.metricsQueue.size

        // Example: with maxRetries = 2, the first two network failures schedule retries with
        // counts 1 and 2. The third failure drops the current metric and moves to the next one.
        if (numberOfRetries < maxRetries) {
            val newState = updateState {
                currentState.copy(
                    outputState = MetricsBackendState.DELAY_AFTER_BACKEND_UNAVAILABLE,
                    numberOfRetries = numberOfRetries + 1)
            }

            // The delay is computed from the new retry count, so the first retry passes 1.
            schedulerGateway.sendRequest(timeoutBetweenRetries(newState.numberOfRetries))
        } else {
            when (size) {
                0, 1 -> {
                    // Retries are exhausted for the last remaining metric, so it is dropped.
                    updateState { MetricsDispatchState.IdleState }
                }
                else -> {
                    val newCurrent = updateState {
                        val updatedQueue = currentState.metricsQueue - currentState.current
                        currentState.copy(
                            current = updatedQueue.first(),
                            metricsQueue = updatedQueue,
                            outputState = MetricsBackendState.DELAY_AFTER_BACKEND_UNAVAILABLE,
                            numberOfRetries = 0)
                    }

                    // The retry count was just reset, so this passes 0 to the delay function.
                    schedulerGateway.sendRequest(timeoutBetweenRetries(newCurrent.numberOfRetries))
                }
            }
        }
    }

    /**
     * Set the state to SENDING and send the request after a timeout set by the retry strategy.
     */
    private suspend fun sendDelayed() {
        val currentState: MetricsDispatchState = this.currentState
        if (currentState !is MetricsDispatchState.PendingMetrics || currentState.outputState != MetricsBackendState.DELAY_AFTER_BACKEND_UNAVAILABLE) return

        // make the first metric of the queue the current one
        val newState = if (currentState.current != currentState.metricsQueue.first()) {
            updateState {
                currentState.copy(
                    current = currentState.metricsQueue.first(),
                    numberOfRetries = 0)
            }
        } else {
            currentState
        }

        // Switching to SENDING before sending lets the backend result pass the guard in
        // sendFirstMetric or retryRequest.
        val newCurrent = updateState { newState.copy(outputState = MetricsBackendState.SENDING) }

        metricsBackendGateway.sendRequest(MetricsBackendRequest(
            merchantId = newCurrent.merchantId,
            providerMode = newCurrent.providerMode,
            payload = newCurrent.current
        ))
    }
}
