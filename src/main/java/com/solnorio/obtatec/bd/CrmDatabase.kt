/*
 * Declares the database entry point: a driver builds an instance that exposes the mensajes
 * queries, and Schema supplies the table definitions used to create a fresh database.
 */
package com.solnorio.obtatec.bd

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.solnorio.obtatec.bd.composeApp.schema
import com.solnorio.obtatec.bd.composeApp.newInstance

interface CrmDatabase: Transacter {
    val mensajesQueries: MensajesQueries
    companion object {
        /**
         * Lets callers write CrmDatabase(driver) to get an instance.
         */
        operator fun invoke(driver: SqlDriver): CrmDatabase = CrmDatabase::class.newInstance(driver)
        val Schema: SqlSchema<QueryResult.Value<Unit>>
            get() = CrmDatabase::class.schema
    }
}
