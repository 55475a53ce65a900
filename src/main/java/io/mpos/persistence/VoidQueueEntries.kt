/*
 * Queued void request for a transaction: the merchant, a reason text, a Long voidStart and the
 * provider, with a one-field-per-line toString.
 */
package io.mpos.persistence

data class VoidQueueEntries(
  val transactionId: String,
  val merchantId: String,
  val voidReason: String,
  val voidStart: Long,
  val provider: String
) {
  override fun toString(): String = """
  |VoidQueueEntries [
  |  transactionId: $transactionId
  |  merchantId: $merchantId
  |  voidReason: $voidReason
  |  voidStart: $voidStart
  |  provider: $provider
  |]
  """.trimMargin()
}
