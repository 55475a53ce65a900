/*
 * Stores and reads offline transaction JSON, keyed by merchant, in the OfflineTransactions table
 * through a SqlDriver. Each read returns a Query object that runs its SQL whenever results are
 * requested. Each Query also registers itself in one of three lists, one per read kind. Every
 * write first runs its statement through the driver and then calls notifyQueries on all three
 * lists. That way observers of any read re-query after an insert, update or delete.
 */
package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

import io.mpos.persistence.OfflineTransactionsQueries
import io.mpos.persistence.offlineTransactions.Select

internal class OfflineTransactionsQueriesImpl(
    private val database: MposDatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), OfflineTransactionsQueries {
  /**
   * Holds the live selectById queries. It is copy-on-write so queries can be added or removed
   * while notifyQueries iterates it.
   */
  internal val selectById: MutableList<Query<*>> = copyOnWriteList()

  internal val select: MutableList<Query<*>> = copyOnWriteList()

  internal val count: MutableList<Query<*>> = copyOnWriteList()

  override fun selectById(transactionId: String, merchantId: String): Query<String> =
      SelectByIdQuery(transactionId, merchantId) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * The mapper receives each row's id and JSON; the overload below wraps them in Select.
   */
  override fun <T : Any> select(
    merchantId: String,
    limit: Long,
    offset: Long,
    mapper: (
      id: Long,
      transactionJson: String
    ) -> T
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
  ): Query<Select> = select(merchantId, limit, offset) { id, transactionJson ->
    Select(
      id,
      transactionJson
    )
  }

  override fun count(merchantId: String): Query<Long> = CountQuery(merchantId) { cursor ->
    cursor.getLong(0)!!
  }

  override fun insert(
    transactionId: String,
    merchantId: String,
    transactionJson: String,
    provider: String
  ) {
    // Placeholders are bound by 1-based index in the order they appear in the SQL.
    driver.execute(-867319963, """
        |INSERT INTO OfflineTransactions (transactionId, merchantId, transactionJson, provider)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          bindString(1, transactionId)
          bindString(2, merchantId)
          bindString(3, transactionJson)
          bindString(4, provider)
        }
    // A new row can change counts, pages and lookups alike, so all three query lists are told to
    // refresh.
    notifyQueries(-867319963) { database.offlineTransactionsQueries.count +
        database.offlineTransactionsQueries.selectById + database.offlineTransactionsQueries.select }
  }

  /**
   * Arguments bind in placeholder order, which puts transactionJson first here, unlike insert.
   */
  override fun update(
    transactionJson: String,
    merchantId: String,
    transactionId: String
  ) {
    driver.execute(-522373771, """
        |UPDATE OfflineTransactions
        |SET transactionJson = ?
        |WHERE merchantId = ? AND transactionId = ?
        """.trimMargin(), 3) {
          bindString(1, transactionJson)
          bindString(2, merchantId)
          bindString(3, transactionId)
        }
    notifyQueries(-522373771) { database.offlineTransactionsQueries.count +
        database.offlineTransactionsQueries.selectById + database.offlineTransactionsQueries.select }
  }

  override fun delete(ids: Collection<Long>) {
    // Builds one placeholder per id, so three ids give three placeholders in parentheses, bound at
    // indexes 1 to 3 by the loop below.
    val idsIndexes = createArguments(count = ids.size)
    // Passes null instead of an identifier because the SQL text changes with ids.size.
    driver.execute(null, """
        |DELETE FROM OfflineTransactions
        |WHERE id IN $idsIndexes
        """.trimMargin(), ids.size) {
          ids.forEachIndexed { index, id ->
            bindLong(index + 1, id)
          }
        }
    notifyQueries(-1018985897) { database.offlineTransactionsQueries.count +
        database.offlineTransactionsQueries.selectById + database.offlineTransactionsQueries.select }
  }

  override fun deleteAll(merchantId: String) {
    // Removes every row of the given merchant and leaves other merchants' rows in place.
    driver.execute(220056522, """
        |DELETE FROM OfflineTransactions
        |WHERE merchantId = ?
        """.trimMargin(), 1) {
          bindString(1, merchantId)
        }
    notifyQueries(220056522) { database.offlineTransactionsQueries.count +
        database.offlineTransactionsQueries.selectById + database.offlineTransactionsQueries.select }
  }

  private inner class SelectByIdQuery<out T : Any>(
    val transactionId: String,
    val merchantId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectById, mapper) {
    /**
     * Matches on both transactionId and merchantId, so the same transactionId under another
     * merchant is not returned.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-893719142, """
    |SELECT transactionJson
    |FROM OfflineTransactions
    |WHERE transactionId = ? AND merchantId = ?
    """.trimMargin(), 2) {
      bindString(1, transactionId)
      bindString(2, merchantId)
    }

    override fun toString(): String = "OfflineTransactions.sq:selectById"
  }

  private inner class SelectQuery<out T : Any>(
    val merchantId: String,
    val limit: Long,
    val offset: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(select, mapper) {
    /**
     * Ordering by id keeps pages consistent. With limit 20 and offset 40, the query returns the
     * merchant's 41st to 60th rows by id.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-589549144, """
    |SELECT id, transactionJson
    |FROM OfflineTransactions
    |WHERE merchantId = ? ORDER BY id LIMIT ? OFFSET ?
    """.trimMargin(), 3) {
      bindString(1, merchantId)
      bindLong(2, limit)
      bindLong(3, offset)
    }

    override fun toString(): String = "OfflineTransactions.sq:select"
  }

  private inner class CountQuery<out T : Any>(
    val merchantId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(count, mapper) {
    /**
     * The query always yields exactly one row, whose column 0 the count mapper reads as a Long.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-2111697181, """
    |SELECT count(*) FROM OfflineTransactions
    |WHERE merchantId = ?
    """.trimMargin(), 1) {
      bindString(1, merchantId)
    }

    override fun toString(): String = "OfflineTransactions.sq:count"
  }
}
