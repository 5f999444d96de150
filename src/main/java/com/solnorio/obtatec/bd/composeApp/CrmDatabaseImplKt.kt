/*
 * Extension members on the CrmDatabase class reference: one returns the single schema object, and
 * the other builds the implementation over a given driver.
 */
package com.solnorio.obtatec.bd.composeApp

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.solnorio.obtatec.bd.CrmDatabase

import kotlin.reflect.KClass

internal val KClass<CrmDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = CrmDatabaseImpl.Schema

internal fun KClass<CrmDatabase>.newInstance(driver: SqlDriver): CrmDatabase =
    CrmDatabaseImpl(driver)
