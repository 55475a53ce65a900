package io.mpos.java.core.obfuscated

import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.sqlite.driver.JdbcSqliteDriver
import io.mpos.logger.logInfo

object SchemaMigrator {

    fun migrate(schema: SqlDriver.Schema, driver: JdbcSqliteDriver) {
        getUserVersion(driver).let { dbVersion ->
            when {
                dbVersion == 0 -> {
                    logInfo(TAG, "Creating database")
                    schema.create(driver)
                    setUserVersion(driver, schema.version)
                }

                // For example, a stored version of 2 with a schema version of 4 runs
                // migrate(driver, 2, 4) and then records 4. A stored version above the schema
                // version falls through to the else branch and is only logged.
                dbVersion < schema.version -> {
                    logInfo(TAG, "Starting database migration from version $dbVersion -> ${schema.version}")
                    schema.migrate(driver, dbVersion, schema.version)
                    setUserVersion(driver, schema.version)
                }

                else -> {
                    logInfo(TAG, "Database schema is up to date, version: $dbVersion")
                }
            }
        }
    }

    /**
     * A null column value is read as 0, which sends migrate down the create-from-scratch branch.
     */
    private fun getUserVersion(driver: JdbcSqliteDriver): Int =
        driver.executeQuery(null, "PRAGMA user_version;", 0, null).use { cursor ->
            cursor.getLong(0)?.toInt() ?: 0
        }

    private fun setUserVersion(driver: JdbcSqliteDriver, version: Int) =
        driver.execute(null, "PRAGMA user_version = %d;".format(version), 0, null)

    private const val TAG = "JavaSqlDriverFactory"
}
