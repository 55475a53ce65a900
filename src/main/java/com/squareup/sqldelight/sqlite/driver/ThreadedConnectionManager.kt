/*
 * Keeps one JDBC connection and one current transaction per thread in thread locals, so separate
 * threads never share either. getConnection opens a connection on first use and caches it for that
 * thread.
 */
package com.squareup.sqldelight.sqlite.driver

import java.sql.Connection
import java.sql.DriverManager
import java.util.Properties

internal class ThreadedConnectionManager(
  private val url: String,
  private val properties: Properties,
) : JdbcSqliteDriverConnectionManager() {
  private val transactions = ThreadLocal<ConnectionManager.Transaction?>()
  override var transaction: ConnectionManager.Transaction?
    set(value) = transactions.set(value)
    get() = transactions.get()

  private val connections = ThreadLocal<Connection>()
  override fun getConnection(): Connection {
      val existing = connections.get()
      if (existing != null) return existing
      val newConnection = DriverManager.getConnection(url, properties)
      connections.set(newConnection)
      return newConnection
    }

  override fun closeConnection(connection: Connection) {
    check(connections.get() == connection) { "Connections must be closed on the thread that opened them" }
    // While a transaction is active, closing is skipped so its later statements reuse this
    // connection.
    if (transaction == null) {
      connection.close()
      // Clearing the entry makes the next getConnection on this thread open a fresh connection.
      connections.remove()
    }
  }

  override fun close() {
    // No-op
  }
}
