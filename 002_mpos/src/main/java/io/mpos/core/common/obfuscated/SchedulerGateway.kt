/*
 * Gateway that treats each request as a delay in milliseconds and, once it elapses, answers with
 * MetricsAction.Ignored; any request that is not a Long fails the cast.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.BaseGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class SchedulerGateway(coroutineScope: CoroutineScope) :
    BaseGateway(coroutineScope, "SchedulerGateway") {

    protected suspend fun respondAfterDelay(delay: Long) {
        delay(delay)
        sendResponse(MetricsAction.Ignored)
    }

    override suspend fun handleRequest(request: Any?) {
        respondAfterDelay(request as Long)
    }

}
