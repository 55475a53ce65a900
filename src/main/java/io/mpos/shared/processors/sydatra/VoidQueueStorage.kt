/*
 * Storage contract for queued voids: list them all, remove one, or add or update one. Write
 * failures come back as VoidQueueStorageError.
 */
package io.mpos.shared.processors.sydatra

import io.mpos.shared.CommonResult

interface VoidQueueStorage {
    suspend fun entities(): List<VoidQueueEntity>
    suspend fun remove(entity: VoidQueueEntity): CommonResult<Unit, VoidQueueStorageError>
    suspend fun addOrUpdate(entity: VoidQueueEntity): CommonResult<Unit, VoidQueueStorageError>
}
