package com.squareup.sqldelight.sqlite.driver

import java.sql.Connection
import java.sql.DriverManager
import java.util.Properties

/**
 * An in-memory database lives only as long as its one connection, so every thread shares it; a
 * file database gets one connection per thread.
 */
internal fun connectionManager(url: String, properties: Properties): ConnectionManager = when (url) {
  JdbcSqliteDriver.IN_MEMORY, "jdbc:sqlite::memory:" -> InMemoryConnectionManager(url, properties)
  else -> ThreadedConnectionManager(url, properties)
}

/**
 * SQLite's transaction statements, shared by the connection managers of [JdbcSqliteDriver].
 */
internal abstract class JdbcSqliteDriverConnectionManager : ConnectionManager {
  override fun Connection.beginTransaction() {
    prepareStatement("BEGIN TRANSACTION").use { it.execute() }
  }

  override fun Connection.endTransaction() {
    prepareStatement("END TRANSACTION").use { it.execute() }
  }

  override fun Connection.rollbackTransaction() {
    prepareStatement("ROLLBACK TRANSACTION").use { it.execute() }
  }
}

internal class InMemoryConnectionManager(
  url: String,
  properties: Properties,
) : JdbcSqliteDriverConnectionManager() {
  override var transaction: ConnectionManager.Transaction? = null
  private val connection: Connection = DriverManager.getConnection(url, properties)

  override fun getConnection(): Connection = connection

  // The one connection stays open until the driver is closed.
  override fun closeConnection(connection: Connection) = Unit

  override fun close() = connection.close()
}
