/*
 * Drives SQLite over JDBC by delegating connection members to an object built from the URL and
 * properties.
 */
package com.squareup.sqldelight.sqlite.driver

import java.util.Properties

class JdbcSqliteDriver(
  url: String,
  properties: Properties = Properties(),
) : JdbcDriver(), ConnectionManager by connectionManager(url, properties) {

  companion object {
    const val IN_MEMORY = "jdbc:sqlite:"
  }
}
