/*
 * Writes and reads void queue rows through the SqlDriver. selectAll builds a query that maps each
 * row's five columns by position. addOrUpdate and delete run prepared statements, then notify
 * every query held in the selectAll list so live selectAll results re-run.
 */
package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import io.mpos.persistence.VoidQueueEntries
import io.mpos.persistence.VoidQueueEntriesQueries

internal class VoidQueueEntriesQueriesImpl(
  private val database: MposDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), VoidQueueEntriesQueries {
  /**
   * Holds the live selectAll queries that the two write methods notify after each change.
   */
  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Because the SQL is SELECT *, cursor indexes 0 to 4 must follow the table's column order, and
   * each !! throws if that column is null.
   */
  public override fun <T : Any> selectAll(mapper: (
    transactionId: String,
    merchantId: String,
    voidReason: String,
    voidStart: Long,
    provider: String
  ) -> T): Query<T> = Query(657564842, selectAll, driver, "VoidQueueEntries.sq", "selectAll", """
  |SELECT *
  |FROM VoidQueueEntries
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!
    )
  }

  public override fun selectAll(): Query<VoidQueueEntries> =
      selectAll { transactionId, merchantId, voidReason, voidStart, provider ->
    VoidQueueEntries(
      transactionId,
      merchantId,
      voidReason,
      voidStart,
      provider
    )
  }

  public override fun addOrUpdate(
    transactionId: String,
    merchantId: String,
    voidReason: String,
    voidStart: Long,
    provider: String
  ) {
    // On a unique-key conflict, INSERT OR REPLACE swaps out the old row, so a repeat call updates
    // the entry.
    driver.execute(212442290, """
        |INSERT OR REPLACE INTO VoidQueueEntries
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          // Bind indexes start at 1, while the cursor indexes above start at 0.
          bindString(1, transactionId)
          bindString(2, merchantId)
          bindString(3, voidReason)
          bindLong(4, voidStart)
          bindString(5, provider)
        }
    notifyQueries(212442290) { database.voidQueueEntriesQueries.selectAll }
  }

  /**
   * An unknown transactionId deletes nothing, but the query list is still notified.
   */
  public override fun delete(transactionId: String) {
    driver.execute(-1653561818, """
        |DELETE FROM VoidQueueEntries
        |WHERE transactionId = ?
        """.trimMargin(), 1) {
          bindString(1, transactionId)
        }
    notifyQueries(-1653561818) { database.voidQueueEntriesQueries.selectAll }
  }
}
