/*
 * Runs requests one at a time through a rendezvous channel into a coroutine that calls
 * handleRequest. Subclasses publish results to a shared flow that replays the latest one.
 */
package io.mpos.feature

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

abstract class BaseGateway<REQ, RES>(
    private val scope: CoroutineScope,
    private val tag: String,
) : Gateway<REQ, RES> {
    private val requests = Channel<REQ>()
    /**
     * Late collectors get the last response, and emit suspends only when 64 extra values wait on a
     * slow collector.
     */
    private val responses = MutableSharedFlow<RES>(
        replay = 1,
        extraBufferCapacity = 64
    )
    protected fun getTag(): String = tag

    init {
        // Requests are handled one at a time, in the order they were sent
        scope.launch {
            for (request in requests) {
                handleRequest(request)
            }
        }
    }

    protected abstract suspend fun handleRequest(request: REQ)

    override fun sendRequest(request: REQ) {
        // Launching spares the caller from suspending, since the rendezvous send waits for the
        // loop to take it.
        scope.launch {
            requests.send(request)
        }
    }

    protected fun sendResponse(response: RES) {
        scope.launch {
            responses.emit(response)
        }
    }

    override fun responses(): Flow<RES> = responses
}
