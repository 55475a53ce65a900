/*
 * Runs each request through handleRequest one at a time, in a single loop launched at
 * construction, and fans responses out to all subscribers. sendRequest and sendResponse return at
 * once and do the channel send in a launched coroutine; subclasses publish results through
 * sendResponse.
 */
package io.mpos.feature

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

abstract class BaseGateway<REQ: Any, RES>(
    private val scope: CoroutineScope,
    protected val tag: String,
) : Gateway<REQ, RES> {

    private val requests: Channel<REQ> = Channel()
    private val responses: BroadcastChannel<RES> = BroadcastChannel(Channel.BUFFERED)

    init {
        scope.launch {
            for (request in requests) {
                handleRequest(request)
            }
        }
    }

    protected abstract suspend fun handleRequest(request: REQ)

    override fun sendRequest(request: REQ) = scope.launch { requests.send(request) }.let {}

    protected fun sendResponse(response: RES) = scope.launch {
        responses.send(response)
    }.let {}

    /**
     * Each call opens a new subscription, which only receives responses sent after it opens.
     */
    override fun responses(): ReceiveChannel<RES> = responses.openSubscription()
}
