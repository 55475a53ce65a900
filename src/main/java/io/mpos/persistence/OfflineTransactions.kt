/*
 * Offline transaction row whose Long id is separate from its String transactionId, with the
 * transaction itself kept as JSON.
 */
package io.mpos.persistence

data class OfflineTransactions(
  val id: Long,
  val transactionId: String,
  val merchantId: String,
  val transactionJson: String,
  val provider: String
) {
  override fun toString(): String = """
  |OfflineTransactions [
  |  id: $id
  |  transactionId: $transactionId
  |  merchantId: $merchantId
  |  transactionJson: $transactionJson
  |  provider: $provider
  |]
  """.trimMargin()
}
