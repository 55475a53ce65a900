/*
 * Opens the SQLite file mpos.db through the injected driver factory on first use and then returns
 * that same MposDatabase on every later read.
 */
package io.mpos.shared.provider

import com.squareup.sqldelight.db.SqlDriver
import io.mpos.persistence.MposDatabase
import io.mpos.platform.SqlDriverFactory
import javax.inject.Inject

/**
 * Returns a [MposDatabase] instance
 */
class MposDatabaseProvider @Inject constructor(private val driverFactory: SqlDriverFactory) {
    /**
     * lazy creates the driver and schema only once, when database is first read, so building this
     * provider touches no file.
     */
    private val _database: MposDatabase by lazy {
        val driver: SqlDriver = driverFactory.createSqliteDriver(MposDatabase.Schema, "mpos.db")
        MposDatabase(driver)
    }

    val database: MposDatabase
        get() = synchronized(this) {
            _database
        }
}
