package io.mpos.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface VoidQueueEntriesQueries : Transacter {
  fun <T : Any> selectAll(mapper: (
    transactionId: String,
    merchantId: String,
    voidReason: String,
    voidStart: Long,
    provider: String
  ) -> T): Query<T>

  fun selectAll(): Query<VoidQueueEntries>

  /**
   * One entry per transactionId: a second call for the same id replaces the first.
   */
  fun addOrUpdate(
    transactionId: String,
    merchantId: String,
    voidReason: String,
    voidStart: Long,
    provider: String
  )

  fun delete(transactionId: String)
}
