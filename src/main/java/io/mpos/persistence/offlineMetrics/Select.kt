package io.mpos.persistence.offlineMetrics

public data class Select(
  public val id: Long,
  /**
   * a JSON representation of an offline accept metrics
   */
  public val metricsJson: String
) {
  /**
   * Prints the full JSON, with one field per line.
   */
  override fun toString(): String = """
  |Select [
  |  id: $id
  |  metricsJson: $metricsJson
  |]
  """.trimMargin()
}
