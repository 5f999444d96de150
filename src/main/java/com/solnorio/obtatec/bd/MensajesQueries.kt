/*
 * Reads and writes the local message, contact, label and chat-label tables through a SqlDriver,
 * and every statement filters by or writes an emailUsuario. Each read returns a Query whose inner
 * class runs the SQL when results are requested and registers listeners on the tables it reads.
 * Each write runs its statement and then calls notifyQueries with the table it changed, so queries
 * listening on that table are told to re-run. Reads come in pairs: a generic form passes cursor
 * columns by position to a caller-supplied mapper, and a plain form feeds that mapper a row class
 * constructor. Message saves merge with the stored row, while contact and label saves overwrite
 * every column.
 */
package com.solnorio.obtatec.bd

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Holds no state of its own beyond the driver handed to TransacterImpl, which every statement and
 * listener registration below goes through.
 */
public class MensajesQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Hands each row of one chat, oldest first, to mapper by column position, from index 0 for
   * idMensaje to 17 for replyToMediaUrl; this assumes MensajeLocal's SELECT * column order
   * matches. Columns 0, 1, 2, 4, 5 and 10 are asserted with !!, so a stored NULL in idMensaje,
   * emailUsuario, numeroContacto, hora, esMio or estado throws a NullPointerException while that
   * row is mapped.
   */
  public fun <T : Any> obtenerHistorialPorContacto(
    numeroContacto: String,
    emailUsuario: String,
    mapper: (
      idMensaje: String,
      emailUsuario: String,
      numeroContacto: String,
      texto: String?,
      hora: String,
      esMio: Boolean,
      mediaUrl: String?,
      mediaType: String?,
      rutaLocal: String?,
      remitente: String?,
      estado: Long,
      reaccionMia: String?,
      reaccionContacto: String?,
      replyToId: String?,
      replyToTexto: String?,
      replyToRemitente: String?,
      replyToMediaType: String?,
      replyToMediaUrl: String?,
    ) -> T,
  ): Query<T> = ObtenerHistorialPorContactoQuery(numeroContacto, emailUsuario) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getBoolean(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17)
    )
  }

  /**
   * Builds one MensajeLocal per row; the trailing underscores on emailUsuario_ and numeroContacto_
   * keep the lambda parameters from shadowing this method's own arguments.
   */
  public fun obtenerHistorialPorContacto(numeroContacto: String, emailUsuario: String):
      Query<MensajeLocal> = obtenerHistorialPorContacto(numeroContacto, emailUsuario) {
      idMensaje, emailUsuario_, numeroContacto_, texto, hora, esMio, mediaUrl, mediaType,
      rutaLocal, remitente, estado, reaccionMia, reaccionContacto, replyToId, replyToTexto,
      replyToRemitente, replyToMediaType, replyToMediaUrl ->
    MensajeLocal(
      idMensaje,
      emailUsuario_,
      numeroContacto_,
      texto,
      hora,
      esMio,
      mediaUrl,
      mediaType,
      rutaLocal,
      remitente,
      estado,
      reaccionMia,
      reaccionContacto,
      replyToId,
      replyToTexto,
      replyToRemitente,
      replyToMediaType,
      replyToMediaUrl
    )
  }

  /**
   * Returns every stored message of the user across all contacts, sorted by hora ascending, not
   * one row per chat; obtenerUltimoMensajePorChat gives one row per chat. Column mapping and the
   * !! checks match obtenerHistorialPorContacto.
   */
  public fun <T : Any> obtenerUltimosMensajes(emailUsuario: String, mapper: (
    idMensaje: String,
    emailUsuario: String,
    numeroContacto: String,
    texto: String?,
    hora: String,
    esMio: Boolean,
    mediaUrl: String?,
    mediaType: String?,
    rutaLocal: String?,
    remitente: String?,
    estado: Long,
    reaccionMia: String?,
    reaccionContacto: String?,
    replyToId: String?,
    replyToTexto: String?,
    replyToRemitente: String?,
    replyToMediaType: String?,
    replyToMediaUrl: String?,
  ) -> T): Query<T> = ObtenerUltimosMensajesQuery(emailUsuario) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getBoolean(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17)
    )
  }

  /**
   * Only emailUsuario_ needs a suffix here, because this method has no numeroContacto parameter
   * for the lambda to shadow.
   */
  public fun obtenerUltimosMensajes(emailUsuario: String): Query<MensajeLocal> =
      obtenerUltimosMensajes(emailUsuario) { idMensaje, emailUsuario_, numeroContacto, texto, hora,
      esMio, mediaUrl, mediaType, rutaLocal, remitente, estado, reaccionMia, reaccionContacto,
      replyToId, replyToTexto, replyToRemitente, replyToMediaType, replyToMediaUrl ->
    MensajeLocal(
      idMensaje,
      emailUsuario_,
      numeroContacto,
      texto,
      hora,
      esMio,
      mediaUrl,
      mediaType,
      rutaLocal,
      remitente,
      estado,
      reaccionMia,
      reaccionContacto,
      replyToId,
      replyToTexto,
      replyToRemitente,
      replyToMediaType,
      replyToMediaUrl
    )
  }

  /**
   * For each contact of the user, returns the message whose hora equals that contact's largest
   * hora, with the newest chat first. If two messages in one chat share that largest hora, both
   * rows come back, so a caller keying results by contact must expect duplicates.
   */
  public fun <T : Any> obtenerUltimoMensajePorChat(emailUsuario: String, mapper: (
    idMensaje: String,
    emailUsuario: String,
    numeroContacto: String,
    texto: String?,
    hora: String,
    esMio: Boolean,
    mediaUrl: String?,
    mediaType: String?,
    rutaLocal: String?,
    remitente: String?,
    estado: Long,
    reaccionMia: String?,
    reaccionContacto: String?,
    replyToId: String?,
    replyToTexto: String?,
    replyToRemitente: String?,
    replyToMediaType: String?,
    replyToMediaUrl: String?,
  ) -> T): Query<T> = ObtenerUltimoMensajePorChatQuery(emailUsuario) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getBoolean(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17)
    )
  }

  /**
   * Produces one MensajeLocal per returned row, with the same shadowing rule as the other typed
   * forms.
   */
  public fun obtenerUltimoMensajePorChat(emailUsuario: String): Query<MensajeLocal> =
      obtenerUltimoMensajePorChat(emailUsuario) { idMensaje, emailUsuario_, numeroContacto, texto,
      hora, esMio, mediaUrl, mediaType, rutaLocal, remitente, estado, reaccionMia, reaccionContacto,
      replyToId, replyToTexto, replyToRemitente, replyToMediaType, replyToMediaUrl ->
    MensajeLocal(
      idMensaje,
      emailUsuario_,
      numeroContacto,
      texto,
      hora,
      esMio,
      mediaUrl,
      mediaType,
      rutaLocal,
      remitente,
      estado,
      reaccionMia,
      reaccionContacto,
      replyToId,
      replyToTexto,
      replyToRemitente,
      replyToMediaType,
      replyToMediaUrl
    )
  }

  /**
   * An aggregate SELECT without GROUP BY yields exactly one row; when the user has no messages its
   * value is NULL, which is why the mapper takes String? and no !! is applied.
   */
  public fun <T : Any> obtenerUltimaHora(emailUsuario: String, mapper: (MAX: String?) -> T):
      Query<T> = ObtenerUltimaHoraQuery(emailUsuario) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  /**
   * A user with no messages therefore gets one ObtenerUltimaHora holding null, not an empty
   * result.
   */
  public fun obtenerUltimaHora(emailUsuario: String): Query<ObtenerUltimaHora> =
      obtenerUltimaHora(emailUsuario) { MAX -> ObtenerUltimaHora(MAX) }

  /**
   * Lists the user's contacts in no specified order; only numeroContacto and emailUsuario are
   * asserted non-null, while nombre and both photo fields may be null.
   */
  public fun <T : Any> obtenerTodosLosContactos(emailUsuario: String, mapper: (
    numeroContacto: String,
    emailUsuario: String,
    nombre: String?,
    fotoUrl: String?,
    rutaFotoLocal: String?,
  ) -> T): Query<T> = ObtenerTodosLosContactosQuery(emailUsuario) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)
    )
  }

  public fun obtenerTodosLosContactos(emailUsuario: String): Query<ContactoLocal> =
      obtenerTodosLosContactos(emailUsuario) { numeroContacto, emailUsuario_, nombre, fotoUrl,
      rutaFotoLocal ->
    ContactoLocal(
      numeroContacto,
      emailUsuario_,
      nombre,
      fotoUrl,
      rutaFotoLocal
    )
  }

  /**
   * Looks up one contact by number for this user; the Query holds no row when nothing matches, so
   * callers should read it as optional.
   */
  public fun <T : Any> obtenerContactoPorNumero(
    numeroContacto: String,
    emailUsuario: String,
    mapper: (
      numeroContacto: String,
      emailUsuario: String,
      nombre: String?,
      fotoUrl: String?,
      rutaFotoLocal: String?,
    ) -> T,
  ): Query<T> = ObtenerContactoPorNumeroQuery(numeroContacto, emailUsuario) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)
    )
  }

  public fun obtenerContactoPorNumero(numeroContacto: String, emailUsuario: String):
      Query<ContactoLocal> = obtenerContactoPorNumero(numeroContacto, emailUsuario) {
      numeroContacto_, emailUsuario_, nombre, fotoUrl, rutaFotoLocal ->
    ContactoLocal(
      numeroContacto_,
      emailUsuario_,
      nombre,
      fotoUrl,
      rutaFotoLocal
    )
  }

  /**
   * Returns the labels linked to one chat; all four label columns are asserted non-null with !!.
   */
  public fun <T : Any> obtenerEtiquetasDeChat(
    numeroContacto: String,
    emailUsuario: String,
    mapper: (idEtiqueta: String, emailUsuario: String, nombre: String, colorHex: String) -> T,
  ): Query<T> = ObtenerEtiquetasDeChatQuery(numeroContacto, emailUsuario) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!
    )
  }

  public fun obtenerEtiquetasDeChat(numeroContacto: String, emailUsuario: String):
      Query<EtiquetaLocal> = obtenerEtiquetasDeChat(numeroContacto, emailUsuario) { idEtiqueta,
      emailUsuario_, nombre, colorHex ->
    EtiquetaLocal(
      idEtiqueta,
      emailUsuario_,
      nombre,
      colorHex
    )
  }

  // Upsert that keeps the stored hora, esMio and rutaLocal, never lowers estado,
  // and keeps stored values for the other columns when the new one is null.
  public fun guardarMensaje(
    idMensaje: String,
    emailUsuario: String,
    numeroContacto: String,
    texto: String?,
    hora: String?,
    esMio: Boolean?,
    mediaUrl: String?,
    mediaType: String?,
    rutaLocal: String?,
    remitente: String?,
    estado: Long,
    reaccionMia: String?,
    reaccionContacto: String?,
    replyToId: String?,
    replyToTexto: String?,
    replyToRemitente: String?,
    replyToMediaType: String?,
    replyToMediaUrl: String?,
  ) {
    // Each subquery finds the stored row by idMensaje and emailUsuario and is evaluated before
    // INSERT OR REPLACE swaps in the new row, so the old values are read first. Texto, media,
    // remitente, reaction and reply columns put the argument first in COALESCE, so null means
    // keep; hora, esMio and rutaLocal put the stored value first, so the argument counts only when
    // nothing is stored. Because null means keep, this method cannot clear those columns; the
    // actualizar methods below write null as given.
    driver.execute(1_289_025_075,
        """
    |INSERT OR REPLACE INTO MensajeLocal(
    |    idMensaje, emailUsuario, numeroContacto, texto, hora, esMio, mediaUrl, mediaType, rutaLocal, remitente, estado, reaccionMia, reaccionContacto, replyToId, replyToTexto, replyToRemitente, replyToMediaType, replyToMediaUrl
    |)
    |VALUES (
    |    ?,
    |    ?,
    |    ?,
    |    COALESCE(?, (SELECT texto FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?)),
    |    COALESCE((SELECT hora FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?), ?),
    |    COALESCE((SELECT esMio FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?), ?),
    |    COALESCE(?, (SELECT mediaUrl FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?)),
    |    COALESCE(?, (SELECT mediaType FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?)),
    |    COALESCE((SELECT rutaLocal FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?), ?),
    |    COALESCE(?, (SELECT remitente FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?)),
    |    COALESCE((SELECT CASE WHEN estado > ? THEN estado ELSE ? END FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?), ?),
    |    COALESCE(?, (SELECT reaccionMia FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?)),
    |    COALESCE(?, (SELECT reaccionContacto FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?)),
    |    COALESCE(?, (SELECT replyToId FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?)),
    |    COALESCE(?, (SELECT replyToTexto FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?)),
    |    COALESCE(?, (SELECT replyToRemitente FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?)),
    |    COALESCE(?, (SELECT replyToMediaType FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?)),
    |    COALESCE(?, (SELECT replyToMediaUrl FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?))
    |)
    """.trimMargin(), 50) {
          // Indices are zero-based and follow the order in which the ? marks appear in the text,
          // which is why idMensaje and emailUsuario are bound again for every subquery: 50
          // placeholders in all, the count passed above.
          bindString(0, idMensaje)
          bindString(1, emailUsuario)
          bindString(2, numeroContacto)
          bindString(3, texto)
          bindString(4, idMensaje)
          bindString(5, emailUsuario)
          // For hora, esMio and rutaLocal the subquery comes first inside COALESCE, so its
          // idMensaje and emailUsuario are bound before the new value; swapping these binds would
          // shift every later index.
          bindString(6, idMensaje)
          bindString(7, emailUsuario)
          bindString(8, hora)
          bindString(9, idMensaje)
          bindString(10, emailUsuario)
          bindBoolean(11, esMio)
          bindString(12, mediaUrl)
          bindString(13, idMensaje)
          bindString(14, emailUsuario)
          bindString(15, mediaType)
          bindString(16, idMensaje)
          bindString(17, emailUsuario)
          bindString(18, idMensaje)
          bindString(19, emailUsuario)
          bindString(20, rutaLocal)
          bindString(21, remitente)
          bindString(22, idMensaje)
          bindString(23, emailUsuario)
          // The estado expression uses the argument three times: twice in CASE WHEN estado > ?
          // THEN estado ELSE ? and once as the fallback at index 28. With stored 2 and new 1 the
          // CASE yields 2; with stored 2 and new 3 it yields 3; with no stored row the subquery is
          // NULL and COALESCE takes the new value.
          bindLong(24, estado)
          bindLong(25, estado)
          bindString(26, idMensaje)
          bindString(27, emailUsuario)
          bindLong(28, estado)
          bindString(29, reaccionMia)
          bindString(30, idMensaje)
          bindString(31, emailUsuario)
          bindString(32, reaccionContacto)
          bindString(33, idMensaje)
          bindString(34, emailUsuario)
          bindString(35, replyToId)
          bindString(36, idMensaje)
          bindString(37, emailUsuario)
          bindString(38, replyToTexto)
          bindString(39, idMensaje)
          bindString(40, emailUsuario)
          bindString(41, replyToRemitente)
          bindString(42, idMensaje)
          bindString(43, emailUsuario)
          bindString(44, replyToMediaType)
          bindString(45, idMensaje)
          bindString(46, emailUsuario)
          bindString(47, replyToMediaUrl)
          bindString(48, idMensaje)
          bindString(49, emailUsuario)
        }
    // Emitting MensajeLocal reaches all four message reads, since each registers its listener on
    // that table.
    notifyQueries(1_289_025_075) { emit ->
      emit("MensajeLocal")
    }
  }

  /**
   * Sets estado as given with no comparison, so unlike guardarMensaje it can lower the value; an
   * unknown id changes no row, but listeners are still notified.
   */
  public fun actualizarEstadoMensaje(
    estado: Long,
    idMensaje: String,
    emailUsuario: String,
  ) {
    driver.execute(-861_849_025,
        """UPDATE MensajeLocal SET estado = ? WHERE idMensaje = ? AND emailUsuario = ?""", 3) {
          bindLong(0, estado)
          bindString(1, idMensaje)
          bindString(2, emailUsuario)
        }
    notifyQueries(-861_849_025) { emit ->
      emit("MensajeLocal")
    }
  }

  /**
   * Sets estado to 3 on the user's own messages (esMio = 1) in one chat whose hora is at or before
   * the given one, including any that held a higher estado. Messages from the contact are
   * untouched. hora is compared as stored, so for text the cut-off follows character order.
   */
  public fun marcarLeidosPorFecha(
    numeroContacto: String,
    hora: String,
    emailUsuario: String,
  ) {
    driver.execute(826_703_842,
        """UPDATE MensajeLocal SET estado = 3 WHERE numeroContacto = ? AND esMio = 1 AND hora <= ? AND emailUsuario = ?""",
        3) {
          bindString(0, numeroContacto)
          bindString(1, hora)
          bindString(2, emailUsuario)
        }
    notifyQueries(826_703_842) { emit ->
      emit("MensajeLocal")
    }
  }

  /**
   * Writes reaccionMia exactly as given, so passing null clears it, which guardarMensaje cannot
   * do.
   */
  public fun actualizarReaccionMia(
    reaccionMia: String?,
    idMensaje: String,
    emailUsuario: String,
  ) {
    driver.execute(-480_835_279,
        """UPDATE MensajeLocal SET reaccionMia = ? WHERE idMensaje = ? AND emailUsuario = ?""", 3) {
          bindString(0, reaccionMia)
          bindString(1, idMensaje)
          bindString(2, emailUsuario)
        }
    notifyQueries(-480_835_279) { emit ->
      emit("MensajeLocal")
    }
  }

  /**
   * Works like actualizarReaccionMia, but on the contact's reaction column.
   */
  public fun actualizarReaccionContacto(
    reaccionContacto: String?,
    idMensaje: String,
    emailUsuario: String,
  ) {
    driver.execute(-1_784_876_829,
        """UPDATE MensajeLocal SET reaccionContacto = ? WHERE idMensaje = ? AND emailUsuario = ?""",
        3) {
          bindString(0, reaccionContacto)
          bindString(1, idMensaje)
          bindString(2, emailUsuario)
        }
    notifyQueries(-1_784_876_829) { emit ->
      emit("MensajeLocal")
    }
  }

  /**
   * Overwrites rutaLocal unconditionally; guardarMensaje keeps a non-null stored rutaLocal, so
   * this method is the way to give an existing row a new path.
   */
  public fun actualizarRutaLocal(
    rutaLocal: String?,
    idMensaje: String,
    emailUsuario: String,
  ) {
    driver.execute(-546_889_727, """
        |UPDATE MensajeLocal
        |SET rutaLocal = ?
        |WHERE idMensaje = ? AND emailUsuario = ?
        """.trimMargin(), 3) {
          bindString(0, rutaLocal)
          bindString(1, idMensaje)
          bindString(2, emailUsuario)
        }
    notifyQueries(-546_889_727) { emit ->
      emit("MensajeLocal")
    }
  }

  /**
   * Writes all five columns exactly as given with no merge, so a null nombre or photo field
   * replaces a stored value, unlike in guardarMensaje.
   */
  public fun guardarContacto(
    numeroContacto: String,
    emailUsuario: String,
    nombre: String?,
    fotoUrl: String?,
    rutaFotoLocal: String?,
  ) {
    driver.execute(1_342_857_083,
        """
    |INSERT OR REPLACE INTO ContactoLocal(numeroContacto, emailUsuario, nombre, fotoUrl, rutaFotoLocal)
    |VALUES (?, ?, ?, ?, ?)
    """.trimMargin(), 5) {
          bindString(0, numeroContacto)
          bindString(1, emailUsuario)
          bindString(2, nombre)
          bindString(3, fotoUrl)
          bindString(4, rutaFotoLocal)
        }
    notifyQueries(1_342_857_083) { emit ->
      emit("ContactoLocal")
    }
  }

  /**
   * Removes only this user's messages; other users' rows and the contact and label tables are left
   * alone.
   */
  public fun borrarTodosLosMensajes(emailUsuario: String) {
    driver.execute(522_399_199, """DELETE FROM MensajeLocal WHERE emailUsuario = ?""", 1) {
          bindString(0, emailUsuario)
        }
    notifyQueries(522_399_199) { emit ->
      emit("MensajeLocal")
    }
  }

  /**
   * Clears the user's contacts but leaves their messages, so obtenerContactoPorNumero returns no
   * row for numbers that still have chats.
   */
  public fun borrarTodosLosContactos(emailUsuario: String) {
    driver.execute(185_850_617, """DELETE FROM ContactoLocal WHERE emailUsuario = ?""", 1) {
          bindString(0, emailUsuario)
        }
    notifyQueries(185_850_617) { emit ->
      emit("ContactoLocal")
    }
  }

  /**
   * Deletes one message; listeners on MensajeLocal are notified even when no row matched.
   */
  public fun borrarMensajePorId(idMensaje: String, emailUsuario: String) {
    driver.execute(-1_700_543_657,
        """DELETE FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?""", 2) {
          bindString(0, idMensaje)
          bindString(1, emailUsuario)
        }
    notifyQueries(-1_700_543_657) { emit ->
      emit("MensajeLocal")
    }
  }

  /**
   * Replacing a label rewrites its name and colour; ChatEtiqueta links refer to it by idEtiqueta
   * and emailUsuario and are not touched.
   */
  public fun guardarEtiqueta(
    idEtiqueta: String,
    emailUsuario: String,
    nombre: String,
    colorHex: String,
  ) {
    driver.execute(530_742_976,
        """
    |INSERT OR REPLACE INTO EtiquetaLocal(idEtiqueta, emailUsuario, nombre, colorHex)
    |VALUES (?, ?, ?, ?)
    """.trimMargin(), 4) {
          bindString(0, idEtiqueta)
          bindString(1, emailUsuario)
          bindString(2, nombre)
          bindString(3, colorHex)
        }
    notifyQueries(530_742_976) { emit ->
      emit("EtiquetaLocal")
    }
  }

  /**
   * Deletes the user's labels but not their ChatEtiqueta links; because obtenerEtiquetasDeChat
   * inner-joins on the label, those links stop producing rows until a label with the same id is
   * saved again.
   */
  public fun borrarTodasLasEtiquetasLocales(emailUsuario: String) {
    driver.execute(-1_303_437_403, """DELETE FROM EtiquetaLocal WHERE emailUsuario = ?""", 1) {
          bindString(0, emailUsuario)
        }
    notifyQueries(-1_303_437_403) { emit ->
      emit("EtiquetaLocal")
    }
  }

  /**
   * Only ChatEtiqueta is emitted, which still refreshes obtenerEtiquetasDeChat because that query
   * listens on both tables.
   */
  public fun vincularEtiquetaChat(
    numeroContacto: String,
    idEtiqueta: String,
    emailUsuario: String,
  ) {
    driver.execute(663_658_534,
        """
    |INSERT OR REPLACE INTO ChatEtiqueta(numeroContacto, idEtiqueta, emailUsuario)
    |VALUES (?, ?, ?)
    """.trimMargin(), 3) {
          bindString(0, numeroContacto)
          bindString(1, idEtiqueta)
          bindString(2, emailUsuario)
        }
    notifyQueries(663_658_534) { emit ->
      emit("ChatEtiqueta")
    }
  }

  /**
   * Removes every label link of one chat; the labels themselves stay in EtiquetaLocal.
   */
  public fun borrarEtiquetasDeChat(numeroContacto: String, emailUsuario: String) {
    driver.execute(1_165_385_360,
        """DELETE FROM ChatEtiqueta WHERE numeroContacto = ? AND emailUsuario = ?""", 2) {
          bindString(0, numeroContacto)
          bindString(1, emailUsuario)
        }
    notifyQueries(1_165_385_360) { emit ->
      emit("ChatEtiqueta")
    }
  }

  /**
   * Keeps its arguments as fields, so each execution, including re-runs after a MensajeLocal
   * notification, binds the same chat and user.
   */
  private inner class ObtenerHistorialPorContactoQuery<out T : Any>(
    public val numeroContacto: String,
    public val emailUsuario: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on MensajeLocal only; writes to other tables never make this query re-run.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("MensajeLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("MensajeLocal", listener = listener)
    }

    /**
     * This mapper walks the cursor and is supplied by Query's result methods; it applies the row
     * mapper given to the constructor to each row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_950_498_112,
        """
        |SELECT * FROM MensajeLocal
        |WHERE numeroContacto = ? AND emailUsuario = ?
        |ORDER BY hora ASC
        """.trimMargin(), mapper, 2) {
      bindString(0, numeroContacto)
      bindString(1, emailUsuario)
    }

    override fun toString(): String = "Mensajes.sq:obtenerHistorialPorContacto"
  }

  private inner class ObtenerUltimosMensajesQuery<out T : Any>(
    public val emailUsuario: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("MensajeLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("MensajeLocal", listener = listener)
    }

    /**
     * Filters only by user, so the result covers that user's whole message history, oldest first.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2_070_238_220,
        """
        |SELECT * FROM MensajeLocal
        |WHERE emailUsuario = ?
        |ORDER BY hora ASC
        """.trimMargin(), mapper, 1) {
      bindString(0, emailUsuario)
    }

    override fun toString(): String = "Mensajes.sq:obtenerUltimosMensajes"
  }

  private inner class ObtenerUltimoMensajePorChatQuery<out T : Any>(
    public val emailUsuario: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("MensajeLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("MensajeLocal", listener = listener)
    }

    /**
     * The inner subquery finds each contact's largest hora for this user, and the join keeps the
     * rows that match it. The outer WHERE repeats the user filter so that m1 does not also pick up
     * another user's row with the same contact and hora.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-186_342_745,
        """
        |SELECT m1.*
        |FROM MensajeLocal m1
        |INNER JOIN (
        |    SELECT numeroContacto, MAX(hora) AS maxHora
        |    FROM MensajeLocal
        |    WHERE emailUsuario = ?
        |    GROUP BY numeroContacto
        |) m2 ON m1.numeroContacto = m2.numeroContacto AND m1.hora = m2.maxHora
        |WHERE m1.emailUsuario = ?
        |ORDER BY m1.hora DESC
        """.trimMargin(), mapper, 2) {
      // The same emailUsuario is bound twice because the SQL has two placeholders, one in the
      // subquery and one in the outer WHERE.
      bindString(0, emailUsuario)
      bindString(1, emailUsuario)
    }

    override fun toString(): String = "Mensajes.sq:obtenerUltimoMensajePorChat"
  }

  private inner class ObtenerUltimaHoraQuery<out T : Any>(
    public val emailUsuario: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("MensajeLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("MensajeLocal", listener = listener)
    }

    /**
     * MAX follows the stored values' ordering, so the result is the latest time only when hora's
     * stored format sorts in time order.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_889_562_525,
        """SELECT MAX(hora) FROM MensajeLocal WHERE emailUsuario = ?""", mapper, 1) {
      bindString(0, emailUsuario)
    }

    override fun toString(): String = "Mensajes.sq:obtenerUltimaHora"
  }

  private inner class ObtenerTodosLosContactosQuery<out T : Any>(
    public val emailUsuario: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on ContactoLocal, so guardarContacto and borrarTodosLosContactos refresh it and
     * message writes do not.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ContactoLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ContactoLocal", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2_143_515_500,
        """SELECT * FROM ContactoLocal WHERE emailUsuario = ?""", mapper, 1) {
      bindString(0, emailUsuario)
    }

    override fun toString(): String = "Mensajes.sq:obtenerTodosLosContactos"
  }

  private inner class ObtenerContactoPorNumeroQuery<out T : Any>(
    public val numeroContacto: String,
    public val emailUsuario: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ContactoLocal", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ContactoLocal", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(793_089_843,
        """SELECT * FROM ContactoLocal WHERE numeroContacto = ? AND emailUsuario = ?""", mapper, 2) {
      bindString(0, numeroContacto)
      bindString(1, emailUsuario)
    }

    override fun toString(): String = "Mensajes.sq:obtenerContactoPorNumero"
  }

  /**
   * The result depends on two tables, so the listener covers both: saving or deleting labels and
   * linking or unlinking chats each trigger a re-run.
   */
  private inner class ObtenerEtiquetasDeChatQuery<out T : Any>(
    public val numeroContacto: String,
    public val emailUsuario: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EtiquetaLocal", "ChatEtiqueta", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EtiquetaLocal", "ChatEtiqueta", listener = listener)
    }

    /**
     * The join matches on both idEtiqueta and emailUsuario, so a link only picks up a label of the
     * same user, and a link whose label is missing yields no row.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_422_179_051, """
        |SELECT EtiquetaLocal.*
        |FROM EtiquetaLocal
        |INNER JOIN ChatEtiqueta ON EtiquetaLocal.idEtiqueta = ChatEtiqueta.idEtiqueta AND EtiquetaLocal.emailUsuario = ChatEtiqueta.emailUsuario
        |WHERE ChatEtiqueta.numeroContacto = ? AND ChatEtiqueta.emailUsuario = ?
        """.trimMargin(), mapper, 2) {
      bindString(0, numeroContacto)
      bindString(1, emailUsuario)
    }

    override fun toString(): String = "Mensajes.sq:obtenerEtiquetasDeChat"
  }
}
