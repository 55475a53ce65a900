/*
 * Row pairing a merchant and provider with a configuration string; toString prints one field per
 * line.
 */
package io.mpos.persistence

data class OfflineConfiguration(
  val merchantId: String,
  val configuration: String,
  val provider: String
) {
  override fun toString(): String = """
  |OfflineConfiguration [
  |  merchantId: $merchantId
  |  configuration: $configuration
  |  provider: $provider
  |]
  """.trimMargin()
}
