package io.mpos.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface OfflineConfigurationQueries : Transacter {
  /**
   * The stored configuration JSON of one merchant; at most one row, merchantId being the key.
   */
  fun getConfiguration(merchantId: String): Query<String>

  fun setConfiguration(
    merchantId: String,
    configuration: String,
    provider: String
  )

  fun deleteConfiguration(merchantId: String)
}
