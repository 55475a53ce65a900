/*
 * Paged access to one merchant's stored metrics: select reads pages by limit and offset, count
 * sizes the set, insert adds rows and delete removes them by Long id.
 */
package io.mpos.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

import io.mpos.persistence.offlineMetrics.Select

interface OfflineMetricsQueries : Transacter {
  fun <T : Any> select(
    merchantId: String,
    limit: Long,
    offset: Long,
    mapper: (id: Long, metricsJson: String) -> T
  ): Query<T>

  fun select(
    merchantId: String,
    limit: Long,
    offset: Long
  ): Query<Select>

  fun count(merchantId: String): Query<Long>

  fun insert(merchantId: String, metricsJson: String, provider: String)

  fun delete(ids: Collection<Long>)
}
