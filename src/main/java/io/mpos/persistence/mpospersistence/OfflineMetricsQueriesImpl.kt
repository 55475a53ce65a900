/*
 * Stores per-merchant offline metrics as JSON rows in SQLite and reads them back through
 * SqlDriver. Select and count queries register in the select and count lists, and insert and
 * delete notify both lists so any listeners attached to those queries are told the data changed.
 */
package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

import io.mpos.persistence.OfflineMetricsQueries
import io.mpos.persistence.offlineMetrics.Select

internal class OfflineMetricsQueriesImpl(
  private val database: MposDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), OfflineMetricsQueries {
  /**
   * Holds the live SelectQuery instances that notifyQueries walks after a write; count below does
   * the same for CountQuery.
   */
  internal val select: MutableList<Query<*>> = copyOnWriteList()

  internal val count: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Column 0 is read as the id and column 1 as metricsJson, and the !! assumes neither is null.
   */
  override fun <T : Any> select(
    merchantId: String,
    limit: Long,
    offset: Long,
    mapper: (id: Long, metricsJson: String) -> T
  ): Query<T> = SelectQuery(merchantId, limit, offset) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!
    )
  }

  override fun select(
    merchantId: String,
    limit: Long,
    offset: Long
  ): Query<Select> = select(merchantId, limit, offset) { id, metricsJson ->
    Select(
      id,
      metricsJson
    )
  }

  /**
   * count(*) yields a single row, so only column 0 of that row is mapped.
   */
  override fun count(merchantId: String): Query<Long> = CountQuery(merchantId) { cursor ->
    cursor.getLong(0)!!
  }

  override fun insert(
    merchantId: String,
    metricsJson: String,
    provider: String
  ) {
    driver.execute(-371675935, """
    |INSERT INTO OfflineMetrics (merchantId, metricsJson, provider)
    |VALUES (?, ?, ?)
  """.trimMargin(), 3) {
      bindString(1, merchantId)
      bindString(2, metricsJson)
      bindString(3, provider)
    }
    // Both lists are notified because a new row can change page contents and totals.
    notifyQueries(-371675935, {database.offlineMetricsQueries.select + database.offlineMetricsQueries.count})
  }

  override fun delete(ids: Collection<Long>) {
    // Three ids give three placeholders, which the loop below binds at positions 1 to 3.
    val idsIndexes = createArguments(count = ids.size)
    // The identifier is null because the SQL text changes with the number of ids.
    driver.execute(null, """
    |DELETE FROM OfflineMetrics
    |WHERE id IN $idsIndexes
    """.trimMargin(), ids.size) {
      ids.forEachIndexed { index, ids_ ->
          bindLong(index + 1, ids_)
      }
    }
    notifyQueries(-523341869, {database.offlineMetricsQueries.select + database.offlineMetricsQueries.count})
  }

  private inner class SelectQuery<out T : Any>(
    val merchantId: String,
    val limit: Long,
    val offset: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(select, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-93905116, """
        |SELECT id, metricsJson
        |FROM OfflineMetrics
        |WHERE merchantId = ? ORDER BY id LIMIT ? OFFSET ?
        """.trimMargin(), 3) {
          bindString(1, merchantId)
          bindLong(2, limit)
          bindLong(3, offset)
        }

    override fun toString(): String = "OfflineMetrics.sq:select"
  }

  private inner class CountQuery<out T : Any>(
    val merchantId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(count, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1090879975, """
        |SELECT count(*) FROM OfflineMetrics
        |WHERE merchantId = ?
        """.trimMargin(), 1) {
          bindString(1, merchantId)
        }

    override fun toString(): String = "OfflineMetrics.sq:count"
  }
}
