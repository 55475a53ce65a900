/*
 * Pairs a one-way request sender with a channel of incoming responses.
 */
package io.mpos.feature

import kotlinx.coroutines.channels.ReceiveChannel

interface Gateway<REQ, RES> {

    fun sendRequest(request: REQ)

    fun responses(): ReceiveChannel<RES>

}
