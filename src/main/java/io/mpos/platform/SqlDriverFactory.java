package io.mpos.platform;

import com.squareup.sqldelight.db.SqlDriver;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the platform's SQLite database for the SDK's persistence.
 */
public interface SqlDriverFactory {

    /**
     * @param schema     the schema the database is created with, or migrated to
     * @param dbFileName name of the database file
     * @return a driver whose database has the schema's current version
     */
    @NotNull
    SqlDriver createSqliteDriver(@NotNull SqlDriver.Schema schema, @NotNull String dbFileName);
}
