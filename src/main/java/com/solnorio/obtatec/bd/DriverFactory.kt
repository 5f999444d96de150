package com.solnorio.obtatec.bd

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver

import java.io.File
import java.util.Properties

class DriverFactory {
    fun createDriver(): SqlDriver {
        val userHome = System.getProperty("user.home")
        val appDir = File(userHome, ".lousmcrm").apply { if (!exists()) mkdirs() }
        val dbFile = File(appDir, "crm_database.db")
        // Checked before the driver is built, so it reflects the file as found; an existing but
        // zero-length file also counts as new.
        val esNueva = !dbFile.exists() || dbFile.length() == 0L

        // 1. Configuramos las propiedades de la conexión
        val propiedadesDb = Properties().apply {
            // The 10000 ms wait lets a locked database retry instead of failing at once.
            put("busy_timeout", "10000")
            put("journal_mode", "WAL")
            put("synchronous", "NORMAL")
        }

        val driver = JdbcSqliteDriver(
            url = "jdbc:sqlite:${dbFile.absolutePath}",
            properties = propiedadesDb
        )

        // 2. Ejecutamos también los PRAGMAs
        driver.execute(null, "PRAGMA busy_timeout = 10000;", 0)
        driver.execute(null, "PRAGMA journal_mode = WAL;", 0)
        driver.execute(null, "PRAGMA synchronous = NORMAL;", 0)

        // 3. Creamos las tablas si el archivo es nuevo o está vacío
        if (esNueva) {
            // An existing file with data is used as is and never recreated here.
            CrmDatabase.Schema.create(driver)
        }

        return driver
    }
}
