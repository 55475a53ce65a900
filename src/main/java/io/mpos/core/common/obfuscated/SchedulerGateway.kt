/*
 * Acts as a timer gateway: each request is a delay in milliseconds, and after that delay it sends
 * a metrics reset action as its response.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.BaseGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class SchedulerGateway(
    coroutineScope: CoroutineScope
) : BaseGateway<Long, MetricsAction.Reset>(coroutineScope, "SchedulerGateway") {

    override suspend fun handleRequest(request: Long) {
        respondAfterDelay(request)
    }

    protected suspend fun respondAfterDelay(milliseconds: Long) = delay(milliseconds).let { sendResponse(MetricsAction.Reset) }
}
