/*
 * Queues metric payloads and sends them to a backend one at a time, as a state machine driven by
 * actions. When the machine is idle, a SendMetrics action starts a send; when it is pending, the
 * action is appended to the queue. Requests and delays handed to the two gateways come back as
 * outcome or Ignored actions, which move the machine on. Outcomes are acted on only while the
 * state is SENDING, and Ignored only while it is DELAY_AFTER_BACKEND_UNAVAILABLE, so an action
 * arriving in any other state is dropped. The payload being sent is kept at the head of the queue,
 * and emptying the queue returns the machine to Idle.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.BaseFeature
import io.mpos.feature.Gateway
import io.mpos.feature.getCurrentState
import io.mpos.utils.exhaustive
import kotlinx.coroutines.CoroutineScope

/**
 * maxRetries caps how many delayed resends one payload gets, and backoffCalculator maps the
 * current retry count to the delay value handed to delayGateway.
 */
internal class MetricsSenderFeature(
    initialState: MetricsSendState,
    scope: CoroutineScope,
    private val delayGateway: Gateway<Long, MetricsAction.Ignored>,
    private val requestGateway: Gateway<MetricsBackendRequest, MetricsAction.SendOutcome>,
    private val maxRetries: Int,
    private val backoffCalculator: (Int) -> Long,
) : BaseFeature<MetricsSendState, MetricsAction>(
    initialState = initialState,
    scope = scope,
    gateways = listOf(delayGateway, requestGateway),
    logTag = "MetricsSenderFeature"
) {
    /**
     * Accepted leads to a delayed resend of the same payload. Rejected and Deferred both drop the
     * payload and move on to the next one. Ignored resumes sending once the machine is in the
     * delay state.
     */
    override suspend fun handleAction(action: MetricsAction) {
        when (action) {
            is MetricsAction.SendMetrics -> handleSendAction(action)
            is MetricsAction.SendOutcome -> when (action) {
                MetricsAction.SendOutcome.Accepted -> retryWithDelay()
                MetricsAction.SendOutcome.Rejected,
                MetricsAction.SendOutcome.Deferred -> flushMetrics()
            }
            MetricsAction.Ignored -> advanceQueue()
        }.exhaustive
    }

    private suspend fun handleSendAction(action: MetricsAction.SendMetrics) {
        when (val current = getCurrentState()) {
            MetricsSendState.Idle -> startSend(action)
            is MetricsSendState.Pending -> enqueueMetric(current, action)
        }
    }

    /**
     * The state becomes Pending with SENDING before the request goes out, so the outcome of that
     * request passes the SENDING guards. The queue starts with just this payload.
     */
    private suspend fun startSend(action: MetricsAction.SendMetrics) {
        updateState { createState(action, it) }

        requestGateway.sendRequest(
            MetricsBackendRequest(
                merchantId = action.merchantId,
                providerMode = action.providerMode,
                payload = action.metrics
            )
        )
    }

    /**
     * A queued payload waits and no request is sent here. The stored merchant id and provider mode
     * are overwritten with this action's values, so every later request uses those of the most
     * recent SendMetrics.
     */
    private suspend fun enqueueMetric(
        current: MetricsSendState.Pending,
        action: MetricsAction.SendMetrics
    ) {
        updateState { appendToState(current, action, it) }
    }

    private suspend fun flushMetrics() {
        val current = getCurrentState() as? MetricsSendState.Pending ?: return
        if (current.outputState != SendState.SENDING) return

        // With one item left, the payload just handled was the last one, so the machine goes Idle
        // instead of removing it. This check also keeps removeHead from calling first() on an
        // empty list.
        if (current.metricsQueue.size <= 1) {
            updateState { toIdle(it) }
            return
        }

        // removeHead drops the first element equal to current. For example, with queue [a, b, c]
        // and current a, the next request carries b and the retry count restarts at 0.
        val newState = updateState { removeHead(current, it) } as MetricsSendState.Pending
        requestGateway.sendRequest(
            MetricsBackendRequest(
                merchantId = newState.referenceId,
                providerMode = newState.providerMode,
                payload = newState.current
            )
        )
    }

    private suspend fun retryWithDelay() {
        val current = getCurrentState() as? MetricsSendState.Pending ?: return
        if (current.outputState != SendState.SENDING) return

        // Example with maxRetries 3: a retry count of 0 becomes 1, the state moves to the delay
        // state, and backoffCalculator(1) sets the wait. The fourth such outcome finds a count of
        // 3 and falls through to the checks below.
        if (current.numberOfRetries < maxRetries) {
            val newState = updateState { incrementRetry(current, it) } as MetricsSendState.Pending
            delayGateway.sendRequest(backoffCalculator(newState.numberOfRetries))
            return
        }

        // Retries are used up and nothing else is queued, so the payload is given up and the state
        // returns to Idle.
        if (current.metricsQueue.size <= 1) {
            updateState { resetToIdle(it) }
            return
        }

        // Retries are used up and more payloads are queued. The current payload is dropped, the
        // next one becomes current with retries reset to 0, and it is sent only after a
        // backoffCalculator(0) delay.
        val newState = updateState { markBackendUnavailable(current, it) } as MetricsSendState.Pending
        delayGateway.sendRequest(backoffCalculator(newState.numberOfRetries))
    }

    private suspend fun advanceQueue() {
        val current = getCurrentState() as? MetricsSendState.Pending ?: return
        if (current.outputState != SendState.DELAY_AFTER_BACKEND_UNAVAILABLE) return

        // The comparison uses equality. If current does not match the queue head, the head is made
        // current and its retries are reset before sending.
        val setCurrent = if (current.current != current.metricsQueue.first()) {
            updateState { setCurrentFirst(current, it) } as MetricsSendState.Pending
        } else {
            current
        }

        // Switching back to SENDING before the request lets its outcome pass the guards in
        // flushMetrics and retryWithDelay.
        val newState = updateState { markSending(setCurrent, it) } as MetricsSendState.Pending
        requestGateway.sendRequest(
            MetricsBackendRequest(
                merchantId = newState.referenceId,
                providerMode = newState.providerMode,
                payload = newState.current
            )
        )
    }

    // --- State transition helpers ---

    private fun toIdle(current: MetricsSendState): MetricsSendState =
        MetricsSendState.Idle

    private fun resetToIdle(current: MetricsSendState): MetricsSendState =
        MetricsSendState.Idle

    private fun createState(action: MetricsAction.SendMetrics, current: MetricsSendState): MetricsSendState =
        MetricsSendState.Pending(
            current = action.metrics,
            metricsQueue = listOf(action.metrics),
            outputState = SendState.SENDING,
            referenceId = action.merchantId,
            providerMode = action.providerMode
        )

    private fun appendToState(
        current: MetricsSendState.Pending,
        action: MetricsAction.SendMetrics,
        updated: MetricsSendState
    ): MetricsSendState =
        current.copy(
            metricsQueue = current.metricsQueue + action.metrics,
            referenceId = action.merchantId,
            providerMode = action.providerMode
        )

    /**
     * The queue must hold at least two elements, or first() on the remainder throws
     * NoSuchElementException.
     */
    private fun removeHead(current: MetricsSendState.Pending, updated: MetricsSendState): MetricsSendState =
        current.copy(
            current = (current.metricsQueue - current.current).first(),
            metricsQueue = current.metricsQueue - current.current,
            outputState = SendState.SENDING,
            numberOfRetries = 0
        )

    private fun incrementRetry(current: MetricsSendState.Pending, updated: MetricsSendState): MetricsSendState =
        current.copy(
            outputState = SendState.DELAY_AFTER_BACKEND_UNAVAILABLE,
            numberOfRetries = current.numberOfRetries + 1
        )

    /**
     * This has the same precondition as removeHead: the queue needs two or more elements.
     */
    private fun markBackendUnavailable(current: MetricsSendState.Pending, updated: MetricsSendState): MetricsSendState =
        current.copy(
            current = (current.metricsQueue - current.current).first(),
            metricsQueue = current.metricsQueue - current.current,
            outputState = SendState.DELAY_AFTER_BACKEND_UNAVAILABLE,
            numberOfRetries = 0
        )

    private fun setCurrentFirst(current: MetricsSendState.Pending, updated: MetricsSendState): MetricsSendState =
        current.copy(
            current = current.metricsQueue.first(),
            numberOfRetries = 0
        )

    private fun markSending(current: MetricsSendState.Pending, updated: MetricsSendState): MetricsSendState =
        current.copy(outputState = SendState.SENDING)
}
