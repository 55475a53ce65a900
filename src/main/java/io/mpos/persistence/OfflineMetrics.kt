/*
 * Metrics row with a numeric id, merchant, provider and JSON payload; toString prints one field
 * per line.
 */
package io.mpos.persistence

data class OfflineMetrics(
  val id: Long,
  val merchantId: String,
  val metricsJson: String,
  val provider: String
) {
  override fun toString(): String = """
  |OfflineMetrics [
  |  id: $id
  |  merchantId: $merchantId
  |  metricsJson: $metricsJson
  |  provider: $provider
  |]
  """.trimMargin()
}
