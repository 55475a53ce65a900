/*
 * Reads, upserts and deletes the configuration string stored for each merchant in
 * OfflineConfiguration. Reads return a GetConfigurationQuery tied to the shared getConfiguration
 * list. Each write runs its SQL and then calls notifyQueries on that list, so queries already
 * handed out learn that their result may have changed.
 */
package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import io.mpos.persistence.OfflineConfigurationQueries

internal class OfflineConfigurationQueriesImpl(
  private val database: MposDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), OfflineConfigurationQueries {
  /**
   * This list is passed to every GetConfigurationQuery, and both write methods hand it to
   * notifyQueries.
   */
  internal val getConfiguration: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The mapper reads column 0, which is configuration, and asserts it is non-null to match the NOT
   * NULL column. A merchant with no row yields no rows at all.
   */
  override fun getConfiguration(merchantId: String): Query<String> =
      GetConfigurationQuery(merchantId) { cursor ->
    cursor.getString(0)!!
  }

  override fun setConfiguration(
    merchantId: String,
    configuration: String,
    provider: String
  ) {
    // Values bind in the table's column order: merchantId, configuration, provider. A second call
    // for the same merchantId replaces the earlier row.
    driver.execute(-843036849, """
        |INSERT OR REPLACE INTO OfflineConfiguration
        |VALUES (?, ?, ?)""".trimMargin(), 3) {
          bindString(1, merchantId)
          bindString(2, configuration)
          bindString(3, provider)
        }
    notifyQueries(-843036849) { database.offlineConfigurationQueries.getConfiguration }
  }

  override fun deleteConfiguration(merchantId: String) {
    // Deleting a merchant that has no row changes nothing, yet the notify below still runs.
    driver.execute(2127516560, """
        |DELETE FROM OfflineConfiguration
        |WHERE merchantId = ?""".trimMargin(), 1) {
          bindString(1, merchantId)
        }
    notifyQueries(2127516560) { database.offlineConfigurationQueries.getConfiguration }
  }

  inner class GetConfigurationQuery<out T : Any>(
    val merchantId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getConfiguration, mapper) {
    /**
     * The SELECT runs again on each call with the captured merchantId, so results reflect the
     * latest write.
     */
    override fun execute(): SqlCursor = driver.executeQuery(988405979, """
    |SELECT configuration
    |FROM OfflineConfiguration
    |WHERE merchantId = ?""".trimMargin(), 1) {
      bindString(1, merchantId)
    }

    override fun toString(): String = "OfflineConfiguration.sq:getConfiguration"
  }
}
