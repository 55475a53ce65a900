/*
 * Extensions on MposDatabase's class reference return the schema and build a database from a
 * driver, so callers never name the internal MposDatabaseImpl class.
 */
@file:JvmName("MposDatabaseImplKt")

package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.db.SqlDriver
import io.mpos.persistence.MposDatabase
import kotlin.reflect.KClass

public val KClass<MposDatabase>.schema: SqlDriver.Schema
  get() = MposDatabaseImpl.Schema

public fun KClass<MposDatabase>.newInstance(driver: SqlDriver): MposDatabase =
    MposDatabaseImpl(driver)
