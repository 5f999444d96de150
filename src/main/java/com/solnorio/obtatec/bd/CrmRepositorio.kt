/*
 * Wraps the generated CRM database queries and passes the account in emailActivo with every read
 * and write, so rows of different accounts stay apart. Callers set the account with
 * inicializarUsuario, then read messages, contacts and labels either as Flows that re-run when
 * their tables change or as one-shot synchronous lists. Multi-row work such as batch deletes,
 * label relinking, the bulk history import and JSON restore runs inside database.transaction so it
 * applies together or not at all. exportarHistorialJson and restaurarHistorialJson form a round
 * trip: export writes absent values as empty strings and restore turns blank strings back into
 * null.
 */
package com.solnorio.obtatec.bd

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.solnorio.obtatec.crm_whatsapp.MensajeCrm
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class CrmRepositorio(driverFactory: DriverFactory) {
    /**
     * Kept as a field because eliminarMensajePorId and borrarEtiqueta run raw SQL on the same
     * driver that database and dbQuery use.
     */
    private val driver = driverFactory.createDriver()
    private val database = CrmDatabase(driver)
    private val dbQuery = database.mensajesQueries

    /**
     * Read at each call, so a Flow keeps the account that was active when its query was built;
     * inicializarUsuario must run before any read or write for rows to land under the right
     * account.
     */
    var emailActivo: String = ""

    fun inicializarUsuario(email: String) {
        emailActivo = email
    }

    /**
     * Re-emits this contact's full history whenever the tables behind the query change, mapping
     * rows on Dispatchers.IO.
     */
    fun obtenerChatActivo(numero: String): Flow<List<MensajeLocal>> {
        return dbQuery.obtenerHistorialPorContacto(numero, emailActivo)
            .asFlow()
            .mapToList(Dispatchers.IO)
    }

    fun obtenerMensajesDeChatSync(numero: String, limite: Int? = null): List<MensajeLocal> {
        val lista = dbQuery.obtenerHistorialPorContacto(numero, emailActivo).executeAsList()
        // A null or non-positive limit returns the whole list; with 5 rows and limite = 2 only the
        // last two, in query order, are returned.
        return if (limite != null && limite > 0) lista.takeLast(limite) else lista
    }

    fun obtenerTodosLosMensajes(): Flow<List<MensajeLocal>> {
        return dbQuery.obtenerUltimosMensajes(emailActivo)
            .asFlow()
            .mapToList(Dispatchers.IO)
    }

    fun obtenerUltimosMensajesPorChat(): Flow<List<MensajeLocal>> {
        return dbQuery.obtenerUltimoMensajePorChat(emailActivo)
            .asFlow()
            .mapToList(Dispatchers.IO)
    }

    fun obtenerUltimaHoraSync(): String? {
        // MAX is the aggregate column of the query; null when the query yields no row.
        return dbQuery.obtenerUltimaHora(emailActivo).executeAsOneOrNull()?.MAX
    }

    fun actualizarRutaLocal(idMensaje: String, rutaFisica: String) {
        dbQuery.actualizarRutaLocal(rutaFisica, idMensaje, emailActivo)
    }

    fun obtenerTodosLosContactos(): Flow<List<ContactoLocal>> {
        return dbQuery.obtenerTodosLosContactos(emailActivo)
            .asFlow()
            .mapToList(Dispatchers.IO)
    }

    fun obtenerTodosLosContactosSync(): List<ContactoLocal> {
        return dbQuery.obtenerTodosLosContactos(emailActivo).executeAsList()
    }

    fun obtenerContactoSync(numero: String): ContactoLocal? {
        return dbQuery.obtenerContactoPorNumero(numero, emailActivo).executeAsOneOrNull()
    }

    fun guardarContacto(numero: String, nombre: String?, fotoUrl: String? = null, rutaFotoLocal: String? = null) {
        dbQuery.guardarContacto(numero, emailActivo, nombre, fotoUrl, rutaFotoLocal)
    }

    fun actualizarEstadoMensaje(idMensaje: String, estado: Int) {
        dbQuery.actualizarEstadoMensaje(estado.toLong(), idMensaje, emailActivo)
    }

    fun marcarLeidosPorFecha(numeroContacto: String, fechaIso: String) {
        dbQuery.marcarLeidosPorFecha(numeroContacto, fechaIso, emailActivo)
    }

    suspend fun exportarHistorialJson(): String {
        // Same query that feeds obtenerTodosLosMensajes, run once instead of as a Flow.
        val mensajes = dbQuery.obtenerUltimosMensajes(emailActivo).executeAsList()
        val contactos = dbQuery.obtenerTodosLosContactos(emailActivo).executeAsList()
        
        val jsonContactos = buildJsonArray {
            contactos.forEach { c ->
                add(buildJsonObject {
                    put("numeroContacto", c.numeroContacto)
                    // Nullable fields become empty strings so every exported object has the same
                    // keys; restore maps blanks back to null.
                    put("nombre", c.nombre ?: "")
                    put("fotoUrl", c.fotoUrl ?: "")
                    put("rutaFotoLocal", c.rutaFotoLocal ?: "")
                })
            }
        }

        val jsonMensajes = buildJsonArray {
            mensajes.forEach { m ->
                add(buildJsonObject {
                    put("idMensaje", m.idMensaje)
                    put("numeroContacto", m.numeroContacto)
                    put("texto", m.texto ?: "")
                    put("hora", m.hora)
                    put("esMio", m.esMio)
                    put("mediaUrl", m.mediaUrl ?: "")
                    put("mediaType", m.mediaType ?: "")
                    put("rutaLocal", "") // No exportamos rutas locales en el backup JSON
                    put("remitente", m.remitente ?: "")
                    // Stored as Long, written as Int to match the int read in restore.
                    put("estado", m.estado.toInt())
                    put("reaccionMia", m.reaccionMia ?: "")
                    put("reaccionContacto", m.reaccionContacto ?: "")
                    put("replyToId", m.replyToId ?: "")
                    put("replyToTexto", m.replyToTexto ?: "")
                    put("replyToRemitente", m.replyToRemitente ?: "")
                    put("replyToMediaType", m.replyToMediaType ?: "")
                    put("replyToMediaUrl", m.replyToMediaUrl ?: "")
                })
            }
        }

        val dataBackup = buildJsonObject {
            // Restore reads only contactos and mensajes; version and timestamp are informational.
            put("version", 1)
            put("timestamp", getTimeMillis())
            put("contactos", jsonContactos)
            put("mensajes", jsonMensajes)
        }

        return dataBackup.toString()
    }

    suspend fun restaurarHistorialJson(jsonString: String) {
        try {
            // Unknown keys are ignored and lenient parsing accepts loosely quoted JSON.
            val jsonParser = Json { ignoreUnknownKeys = true; isLenient = true }
            val dataBackup = jsonParser.parseToJsonElement(jsonString).jsonObject

            // A missing array is treated as empty, so a backup with only contacts still restores.
            val contactos = dataBackup["contactos"]?.jsonArray ?: JsonArray(emptyList())
            val mensajes = dataBackup["mensajes"]?.jsonArray ?: JsonArray(emptyList())

            // Any exception inside, such as an element that is not an object or an esMio that is
            // not a boolean, rolls back every insert of this restore.
            database.transaction {
                contactos.forEach { element ->
                    val obj = element.jsonObject
                    // Entries without a number are skipped rather than failing the whole restore.
                    val numero = obj["numeroContacto"]?.jsonPrimitive?.content ?: return@forEach
                    // Blank strings become null, undoing the empty strings that export writes for
                    // absent values.
                    val nombre = obj["nombre"]?.jsonPrimitive?.content.takeIf { !it.isNullOrBlank() }
                    val fotoUrl = obj["fotoUrl"]?.jsonPrimitive?.content.takeIf { !it.isNullOrBlank() }
                    val rutaFotoLocal = obj["rutaFotoLocal"]?.jsonPrimitive?.content.takeIf { !it.isNullOrBlank() }
                    
                    guardarContacto(numero, nombre, fotoUrl, rutaFotoLocal)
                }

                mensajes.forEach { element ->
                    val obj = element.jsonObject
                    // A message needs both its id and its contact number; either missing skips it.
                    val idMensaje = obj["idMensaje"]?.jsonPrimitive?.content ?: return@forEach
                    val numero = obj["numeroContacto"]?.jsonPrimitive?.content ?: return@forEach
                    val texto = obj["texto"]?.jsonPrimitive?.content.takeIf { !it.isNullOrBlank() }
                    val hora = obj["hora"]?.jsonPrimitive?.content ?: ""
                    val esMio = obj["esMio"]?.jsonPrimitive?.boolean ?: false
                    val mediaUrl = obj["mediaUrl"]?.jsonPrimitive?.content.takeIf { !it.isNullOrBlank() }
                    val mediaType = obj["mediaType"]?.jsonPrimitive?.content.takeIf { !it.isNullOrBlank() }
                    val remitente = obj["remitente"]?.jsonPrimitive?.content.takeIf { !it.isNullOrBlank() }
                    // Defaults to 1, the same default guardarMensaje uses.
                    val estado = obj["estado"]?.jsonPrimitive?.int ?: 1
                    val reaccionMia = obj["reaccionMia"]?.jsonPrimitive?.content.takeIf { !it.isNullOrBlank() }
                    val reaccionContacto = obj["reaccionContacto"]?.jsonPrimitive?.content.takeIf { !it.isNullOrBlank() }
                    val replyToId = obj["replyToId"]?.jsonPrimitive?.content.takeIf { !it.isNullOrBlank() }
                    val replyToTexto = obj["replyToTexto"]?.jsonPrimitive?.content.takeIf { !it.isNullOrBlank() }
                    val replyToRemitente = obj["replyToRemitente"]?.jsonPrimitive?.content.takeIf { !it.isNullOrBlank() }
                    val replyToMediaType = obj["replyToMediaType"]?.jsonPrimitive?.content.takeIf { !it.isNullOrBlank() }
                    val replyToMediaUrl = obj["replyToMediaUrl"]?.jsonPrimitive?.content.takeIf { !it.isNullOrBlank() }

                    // rutaLocal is null because export always writes an empty path.
                    guardarMensaje(
                        idMensaje, numero, texto, hora, esMio, mediaUrl, mediaType, null,
                        remitente, estado, reaccionMia, reaccionContacto, replyToId,
                        replyToTexto, replyToRemitente, replyToMediaType, replyToMediaUrl
                    )
                }
            }
        } catch (e: Exception) {
            // Errors are only printed, so the caller cannot tell a failed restore from a
            // successful one.
            e.printStackTrace()
        }
    }

    fun guardarMensaje(
        idMensaje: String, numero: String, texto: String?, hora: String, esMio: Boolean,
        mediaUrl: String?, mediaType: String?, rutaLocal: String? = null,
        remitente: String? = null, estado: Int = 1,
        reaccionMia: String? = null, reaccionContacto: String? = null,
        replyToId: String? = null, replyToTexto: String? = null, replyToRemitente: String? = null,
        replyToMediaType: String? = null, replyToMediaUrl: String? = null
    ) {
        // emailActivo is inserted as the second column, and estado is widened to Long for the
        // generated query.
        dbQuery.guardarMensaje(
            idMensaje, emailActivo, numero, texto, hora, esMio, mediaUrl, mediaType,
            rutaLocal, remitente, estado.toLong(), reaccionMia, reaccionContacto, replyToId,
            replyToTexto, replyToRemitente, replyToMediaType, replyToMediaUrl
        )
    }

    /**
     * esMio chooses which reaction column changes; emoji is passed as given, null included.
     */
    fun actualizarReaccion(idMensaje: String, emoji: String?, esMio: Boolean) {
        if (esMio) {
            dbQuery.actualizarReaccionMia(emoji, idMensaje, emailActivo)
        } else {
            dbQuery.actualizarReaccionContacto(emoji, idMensaje, emailActivo)
        }
    }

    fun borrarMensaje(idMensaje: String) {
        dbQuery.borrarMensajePorId(idMensaje, emailActivo)
    }

    /**
     * Like borrarMensaje, but tells whether a stored row was actually removed.
     */
    fun eliminarMensajePorId(idMensaje: String): Boolean =
        driver.execute(null, "DELETE FROM MensajeLocal WHERE idMensaje = ? AND emailUsuario = ?", 2) {
            // value is the number of deleted rows; MensajeLocal listeners are notified only when
            // it is above zero, because a raw driver.execute does not notify the Flows built from
            // generated queries, and the method returns true when at least one row went.
            bindString(0, idMensaje)
            bindString(1, emailActivo)
        }.value.also { if (it > 0) driver.notifyListeners("MensajeLocal") } > 0

    fun vaciarHistorialLocal() {
        // Messages and contacts of the active account are deleted in two separate statements.
        dbQuery.borrarTodosLosMensajes(emailActivo)
        dbQuery.borrarTodosLosContactos(emailActivo)
    }

    fun guardarEtiqueta(idEtiqueta: String, nombre: String, colorHex: String) {
        dbQuery.guardarEtiqueta(idEtiqueta, emailActivo, nombre, colorHex)
    }

    /**
     * Borra una etiqueta de la cuenta activa junto con sus vínculos a los chats.
     */
    fun borrarEtiqueta(idEtiqueta: String) {
        // Links are removed before the label so no ChatEtiqueta row is left pointing at a removed
        // label; both deletes apply together.
        database.transaction {
            driver.execute(null, "DELETE FROM ChatEtiqueta WHERE idEtiqueta = ? AND emailUsuario = ?", 2) {
                bindString(0, idEtiqueta)
                bindString(1, emailActivo)
            }
            driver.execute(null, "DELETE FROM EtiquetaLocal WHERE idEtiqueta = ? AND emailUsuario = ?", 2) {
                bindString(0, idEtiqueta)
                bindString(1, emailActivo)
            }
        }
    }

    fun limpiarYVincularEtiquetasChat(numeroContacto: String, etiquetasIds: List<String>) {
        database.transaction {
            // Replaces the chat's label set: an empty list just clears it.
            dbQuery.borrarEtiquetasDeChat(numeroContacto, emailActivo)
            etiquetasIds.forEach { idEtiqueta ->
                dbQuery.vincularEtiquetaChat(numeroContacto, idEtiqueta, emailActivo)
            }
        }
    }

    fun obtenerEtiquetasDeChatSync(numeroContacto: String): List<EtiquetaLocal> {
        return dbQuery.obtenerEtiquetasDeChat(numeroContacto, emailActivo).executeAsList()
    }

    fun borrarMensajesEnLote(idsMensajes: List<String>) {
        // All deletes share one transaction; an empty list does nothing.
        database.transaction {
            idsMensajes.forEach { id ->
                dbQuery.borrarMensajePorId(id, emailActivo)
            }
        }
    }

    fun guardarHistorialCompletoEnLote(
        contactosNombres: Map<String, String>,
        historialMensajes: Map<String, List<MensajeCrm>>,
        idsBorradosLocalmente: List<String>
    ) {
        // Lowercases and trims, then treats null, blank, anything containing anonimo, anónimo or
        // contacto desconocido, or exactly contacto as junk; "  Contacto " is junk, "Contacto Ana"
        // is not.
        val esNombreBasura = { n: String? ->
            val low = n?.lowercase()?.trim() ?: ""
            low.isBlank() || low.contains("anonimo") || low.contains("anónimo") || low.contains("contacto desconocido") || low == "contacto"
        }

        database.transaction {
            // Fusión de contactos: preservamos nombres humanos ya resueltos en local
            contactosNombres.forEach { (numero, nombre) ->
                if (!esNombreBasura(nombre)) {
                    val c = dbQuery.obtenerContactoPorNumero(numero, emailActivo).executeAsOneOrNull()
                    val nombreLocal = c?.nombre ?: ""
                    // A valid API name overwrites only a missing contact, a junk local name, or
                    // one starting with "+", so a local "+34600" becomes "Ana" but a local "Ana"
                    // is kept.
                    if (c == null || esNombreBasura(nombreLocal) || nombreLocal.startsWith("+")) {
                        // Existing photo URL and local photo path are carried over so the name
                        // update does not clear them.
                        dbQuery.guardarContacto(numero, emailActivo, nombre, c?.fotoUrl, c?.rutaFotoLocal)
                    }
                }
            }

            // Runs after the merge, so contacts saved above are found here and not overwritten
            // with a fallback.
            historialMensajes.forEach { (numero, listaMsjs) ->
                val c = dbQuery.obtenerContactoPorNumero(numero, emailActivo).executeAsOneOrNull()
                if (c == null) {
                    val nomAPI = contactosNombres[numero]
                    val nombreFallback = if (!esNombreBasura(nomAPI)) {
                        // Cannot be null here, because esNombreBasura treats null as junk.
                        nomAPI!!
                    } else if (numero.contains("@g.us")) {
                        "Grupo"
                    } else {
                        "Contacto"
                    }
                    dbQuery.guardarContacto(numero, emailActivo, nombreFallback, null, null)
                }

                listaMsjs.forEach { msj ->
                    val hashTexto = if (!msj.texto.isNullOrBlank()) msj.texto.hashCode() else 0
                    val hashMedia = if (!msj.mediaUrl.isNullOrBlank()) msj.mediaUrl.hashCode() else 0
                    // Without an original id the key is number, hour and content hashes, with 0
                    // for blank text or media; number 555, hour H and no text or media give
                    // "555_H_0_0", so the same remote message maps to the same row on every
                    // import.
                    val idUnico = msj.idOriginal ?: ("${numero}_${msj.hora}_${hashTexto}_$hashMedia")
                    
                    // Messages deleted on this device are not re-inserted; contains on a List
                    // scans it for each message.
                    if (!idsBorradosLocalmente.contains(idUnico)) {
                        // Convierte el estado remoto al estado local (1, 2 o 3)
                        val estadoTraducido = when {
                            // Remote states 2 and below become 1, 3 becomes 2 and anything above
                            // becomes 3, so 0 maps to 1 and 5 maps to 3.
                            msj.estado <= 2 -> 1L
                            msj.estado == 3 -> 2L
                            else -> 3L
                        }
                        
                        // tipo "out" marks the message as mine; local path and both reactions are
                        // written as null.
                        dbQuery.guardarMensaje(
                            idUnico, emailActivo, numero, msj.texto, msj.hora, msj.tipo == "out",
                            msj.mediaUrl, msj.mediaType, null, msj.remitente, estadoTraducido,
                            null, null,
                            msj.replyToId, msj.replyToTexto, msj.replyToRemitente, msj.replyToMediaType, msj.replyToMediaUrl
                        )
                    }
                }
            }
        }
    }
}
