/*
 * Opens a JDBC SQLite driver for a schema and file name, and migrates it before handing it out.
 * The file lives in filesDir, or in the system temp directory under a random name when
 * useTemporaryDatabase is set. With cleanDatabase set, the file is deleted first, so the new
 * connection finds user_version 0 and the schema is created from scratch.
 */
package io.mpos.java.core.obfuscated

import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.sqlite.driver.JdbcSqliteDriver
import io.mpos.java.shared.JavaDeviceInformation
import io.mpos.logger.logInfo
import io.mpos.platform.SqlDriverFactory
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths
import java.util.UUID

class SqliteDriverFactory @JvmOverloads constructor(
    private val filesDir: File = JavaDeviceInformation.getSdkFilesDir(),
    private val schemaMigrator: SchemaMigrator = SchemaMigrator,
    private val cleanDatabase: Boolean = false,
    private val useTemporaryDatabase: Boolean = false,
) : SqlDriverFactory {

    override fun createSqliteDriver(
        schema: SqlDriver.Schema,
        dbFileName: String,
    ): SqlDriver {
        // Creates the directory chain if it is missing so the JDBC connection can create the file
        // there; the Boolean result is ignored.
        filesDir.mkdirs()

        var databaseFile = if (!useTemporaryDatabase) {
            File(filesDir, dbFileName)
        } else {
            // The random UUID keeps each call's file separate. Because the suffix is null,
            // createTempFile uses a .tmp suffix and places the file in the default temp directory,
            // not in filesDir.
            File.createTempFile("$dbFileName${UUID.randomUUID()}", null)
        }

        if (cleanDatabase) {
            deleteDatabase(databaseFile.absolutePath)
        }
        return JdbcSqliteDriver("jdbc:sqlite:${databaseFile.absolutePath}").also {
            schemaMigrator.migrate(schema, it)
        }
    }

    /**
     * An IOException is logged and swallowed, so opening the driver continues against whatever
     * file remains.
     */
    private fun deleteDatabase(filepath: String) {
        try {
            // Try to delete the database file.
            Files.deleteIfExists(Paths.get(filepath))
            logInfo(TAG, "Removing database: $filepath")
        } catch (e: IOException) {
            logInfo(TAG, "Failed to remove database: $filepath, error message: ${e.message}")
        }
    }

    private companion object {
        const val TAG: String = "JavaSQL"
    }
}
