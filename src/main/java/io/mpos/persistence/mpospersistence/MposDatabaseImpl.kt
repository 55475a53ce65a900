/*
 * Builds the SQLDelight database object on top of one SqlDriver. It exposes a query object for
 * each table, and each query object gets this database and the same driver. The nested Schema
 * holds the statements that create the four tables and two indexes. Schema.create must have run on
 * the database before any query object reads or writes.
 */
package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import io.mpos.persistence.MposDatabase

internal class MposDatabaseImpl(
  driver: SqlDriver
) : TransacterImpl(driver), MposDatabase {
  /**
   * Each query object receives this database, which lets its write methods reach the
   * getConfiguration listener list through database when they notify after a write.
   */
  override val offlineConfigurationQueries: OfflineConfigurationQueriesImpl = OfflineConfigurationQueriesImpl(this, driver)

  override val offlineMetricsQueries: OfflineMetricsQueriesImpl = OfflineMetricsQueriesImpl(this, driver)

  override val offlineTransactionsQueries: OfflineTransactionsQueriesImpl = OfflineTransactionsQueriesImpl(this, driver)

  override val voidQueueEntriesQueries: VoidQueueEntriesQueriesImpl = VoidQueueEntriesQueriesImpl(this, driver)

  /**
   * Reports version 1. create uses plain CREATE TABLE with no IF NOT EXISTS, so SQLite rejects
   * running it again on a database that already has these tables.
   */
  object Schema : SqlDriver.Schema {
    override val version: Int
      get() = 1

    override fun create(driver: SqlDriver) {
      driver.execute(null, """
          |CREATE TABLE OfflineMetrics (
          |  id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |  merchantId TEXT NOT NULL,
          |  metricsJson TEXT NOT NULL,
          |  provider TEXT NOT NULL
          |)""".trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE OfflineTransactions (
          |  id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |  transactionId TEXT NOT NULL,
          |  merchantId TEXT NOT NULL,
          |  transactionJson TEXT NOT NULL,
          |  provider TEXT NOT NULL
          |)""".trimMargin(), 0)
      // transactionId is the key here, so a transaction can have at most one void entry.
      // OfflineMetrics and OfflineTransactions use autoincrement ids instead and accept repeated
      // rows.
      driver.execute(null, """
          |CREATE TABLE VoidQueueEntries (
          |  transactionId TEXT NOT NULL PRIMARY KEY,
          |  merchantId TEXT NOT NULL,
          |  voidReason TEXT NOT NULL,
          |  voidStart INTEGER NOT NULL,
          |  provider TEXT NOT NULL
          |)""".trimMargin(), 0)
      // Making merchantId the primary key allows one configuration row per merchant, and
      // OfflineConfigurationQueriesImpl's INSERT OR REPLACE depends on that.
      driver.execute(null, """
          |CREATE TABLE OfflineConfiguration (
          |  merchantId TEXT NOT NULL PRIMARY KEY,
          |  configuration TEXT NOT NULL,
          |  provider TEXT NOT NULL
          |)""".trimMargin(), 0)
      driver.execute(null, """
          |CREATE INDEX merchant_idx
          |ON OfflineMetrics (merchantId)""".trimMargin(), 0)
      // The composite index starts with merchantId, so it serves lookups by merchant alone as well
      // as by merchant plus transactionId.
      driver.execute(null, """
          |CREATE INDEX merchant_id_idx
          |ON OfflineTransactions (merchantId, transactionId)""".trimMargin(), 0)
    }

    override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ) {
    }
  }
}
