/*
 * Entry point to the persistence layer. It is one Transacter exposing four query groups, and the
 * companion's Schema and invoke(driver) delegate to the schema and newInstance extensions on
 * MposDatabase::class.
 */
package io.mpos.persistence

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

import io.mpos.persistence.mpospersistence.newInstance
import io.mpos.persistence.mpospersistence.schema

interface MposDatabase : Transacter {
  val offlineConfigurationQueries: OfflineConfigurationQueries

  val offlineMetricsQueries: OfflineMetricsQueries

  val offlineTransactionsQueries: OfflineTransactionsQueries

  val voidQueueEntriesQueries: VoidQueueEntriesQueries

  companion object {
    val Schema: SqlDriver.Schema
      get() = MposDatabase::class.schema


    operator fun invoke(driver: SqlDriver): MposDatabase = MposDatabase::class.newInstance(driver)
  }
}
