/*
 * Opens the SQLite database file "mpos.db" through the injected driver factory on the first
 * getDatabase call, then returns that same MposDatabase on later calls.
 */
package io.mpos.shared.provider

import io.mpos.persistence.MposDatabase
import io.mpos.platform.SqlDriverFactory
import javax.inject.Inject

class MposDatabaseProvider @Inject constructor(private val driverFactory: SqlDriverFactory) {

    private val _database: MposDatabase by lazy {
        val driver = driverFactory.createSqliteDriver(MposDatabase.schema, "mpos.db")
        MposDatabase(driver)
    }

    @Synchronized
    fun getDatabase(): MposDatabase {
        return _database
    }
}
