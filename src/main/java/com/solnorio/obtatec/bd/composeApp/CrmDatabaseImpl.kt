/*
 * Builds the local SQLite store on a SQLDelight driver. The implementation passes the driver to
 * its transacter base and to the one query holder it exposes, so both work over the same
 * connection. The nested schema object reports version 1, and its create method makes four tables
 * and two indexes on the message table. Every table's primary key includes emailUsuario, so each
 * user's rows are kept apart. The migrate method runs no statements for any pair of versions.
 */
package com.solnorio.obtatec.bd.composeApp

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.solnorio.obtatec.bd.CrmDatabase
import com.solnorio.obtatec.bd.MensajesQueries

internal class CrmDatabaseImpl(
    driver: SqlDriver,
) : TransacterImpl(driver), CrmDatabase {
  /**
   * Built from the same driver given to TransacterImpl, so its queries and this instance's
   * transactions share one connection.
   */
  public override val mensajesQueries: MensajesQueries = MensajesQueries(driver)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    public override val version: Long
      get() = 1

    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // Each key pairs an id with emailUsuario, so one message id can appear once for each user;
      // inserting the same pair twice breaks the key.
      driver.execute(null, """
          |CREATE TABLE MensajeLocal (
          |    idMensaje TEXT NOT NULL,
          |    emailUsuario TEXT NOT NULL, -- ◄ NUEVA LLAVE MULTIUSUARIO
          |    numeroContacto TEXT NOT NULL,
          |    texto TEXT,
          |    hora TEXT NOT NULL,
          |    esMio INTEGER NOT NULL,
          |    mediaUrl TEXT,
          |    mediaType TEXT,
          |    rutaLocal TEXT,
          |    remitente TEXT,
          |    estado INTEGER NOT NULL DEFAULT 1,
          |    reaccionMia TEXT,
          |    reaccionContacto TEXT,
          |    replyToId TEXT,
          |    replyToTexto TEXT,
          |    replyToRemitente TEXT,
          |    replyToMediaType TEXT,
          |    replyToMediaUrl TEXT,
          |    PRIMARY KEY (idMensaje, emailUsuario) -- ◄ Partición doble
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE ContactoLocal (
          |    numeroContacto TEXT NOT NULL,
          |    emailUsuario TEXT NOT NULL, -- ◄ NUEVA LLAVE MULTIUSUARIO
          |    nombre TEXT,
          |    fotoUrl TEXT,
          |    rutaFotoLocal TEXT,
          |    PRIMARY KEY (numeroContacto, emailUsuario)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE EtiquetaLocal (
          |    idEtiqueta TEXT NOT NULL,
          |    emailUsuario TEXT NOT NULL, -- ◄ NUEVA LLAVE MULTIUSUARIO
          |    nombre TEXT NOT NULL,
          |    colorHex TEXT NOT NULL,
          |    PRIMARY KEY (idEtiqueta, emailUsuario)
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE ChatEtiqueta (
          |    numeroContacto TEXT NOT NULL,
          |    idEtiqueta TEXT NOT NULL,
          |    emailUsuario TEXT NOT NULL, -- ◄ NUEVA LLAVE MULTIUSUARIO
          |    PRIMARY KEY (numeroContacto, idEtiqueta, emailUsuario)
          |)
          """.trimMargin(), 0)
      // Column order (user, contact, time descending) matches lookups that filter by user and
      // contact and then sort by newest time first.
      driver.execute(null, "CREATE INDEX IF NOT EXISTS idx_mensaje_usuario_contacto ON MensajeLocal(emailUsuario, numeroContacto, hora DESC)", 0)
      // Serves lookups across all of a user's contacts sorted by time; IF NOT EXISTS keeps repeat
      // index creation from failing, unlike the CREATE TABLE statements above.
      driver.execute(null, "CREATE INDEX IF NOT EXISTS idx_mensaje_usuario_hora ON MensajeLocal(emailUsuario, hora DESC)", 0)
      return QueryResult.Unit
    }

    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
