package io.mpos.persistence.offlineTransactions

public data class Select(
  public val id: Long,
  /**
   * a JSON representation of an offline transaction
   */
  public val transactionJson: String
) {
  /**
   * The output includes the whole transaction JSON, not a summary.
   */
  override fun toString(): String = """
  |Select [
  |  id: $id
  |  transactionJson: $transactionJson
  |]
  """.trimMargin()
}
