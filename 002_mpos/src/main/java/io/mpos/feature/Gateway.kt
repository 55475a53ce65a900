package io.mpos.feature

import kotlinx.coroutines.flow.Flow

/**
 * Interface boundary between the Feature and a Channel
 */
interface Gateway<REQ, RES> {
    /**
     * Returns no value. RES items are read from responses().
     */
    fun sendRequest(request: REQ)
    fun responses(): Flow<RES>
}
