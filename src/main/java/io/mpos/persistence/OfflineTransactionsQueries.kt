/*
 * Per-merchant store of transaction JSON, written and updated by String transactionId, read singly
 * or in limit/offset pages, and deleted by Long row ids or per merchant.
 */
package io.mpos.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

import io.mpos.persistence.offlineTransactions.Select

interface OfflineTransactionsQueries : Transacter {
  fun selectById(transactionId: String, merchantId: String): Query<String>

  /**
   * Here the mapper's transactionId argument is a Long.
   */
  fun <T : Any> select(
    merchantId: String,
    limit: Long,
    offset: Long,
    mapper: (transactionId: Long, transactionJson: String) -> T
  ): Query<T>

  fun select(
    merchantId: String,
    limit: Long,
    offset: Long
  ): Query<Select>

  fun count(merchantId: String): Query<Long>

  fun insert(
    transactionId: String,
    merchantId: String,
    transactionJson: String,
    provider: String
  )

  fun update(transactionJson: String, merchantId: String, transactionId: String)

  fun delete(ids: Collection<Long>)

  fun deleteAll(merchantId: String)
}
