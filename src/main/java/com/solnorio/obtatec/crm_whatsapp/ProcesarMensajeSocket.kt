/*
 * Handles one socket text frame and branches on its "tipo" field. Presence frames and reaction
 * frames update the shared snapshot maps through task objects run on Dispatchers.Main. Any other
 * frame is decoded as a NuevoMensajeEvent. For those, the contact is created or renamed first,
 * then a message id is derived, a matching optimistic "local_" copy is replaced, and the message
 * is saved. Incoming messages then run the sound task.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.solnorio.obtatec.bd.CrmRepositorio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

suspend fun procesarMensajeSocket(
    jsonParser: Json,
    jsonString: String,
    reaccionesMensajes: SnapshotStateMap<String, ReaccionesMensaje>,
    repositorio: CrmRepositorio,
    estadosPresenciaContactos: SnapshotStateMap<String, String>,
    temporizadoresPresencia: SnapshotStateMap<String, Job>,
    scope: CoroutineScope,
    listStateContactos: LazyListState,
    chatActivo: MutableState<String?>,
    isAtBottom: State<Boolean>
) {
    // Any exception, whether from JSON parsing, decoding or the repository, is printed and
    // swallowed, so a bad frame is dropped without reaching the caller.
    try {
        val jsonObj = jsonParser.parseToJsonElement(jsonString).jsonObject
        val tipoMsg = jsonObj["tipo"]?.jsonPrimitive?.content ?: ""

        when (tipoMsg) {
            "presencia" -> {
                val numeroPresencia = jsonObj["numero"]?.jsonPrimitive?.content ?: ""
                // A missing estado is treated as "paused".
                val estado = jsonObj["estado"]?.jsonPrimitive?.content ?: "paused"
                if (numeroPresencia.isNotBlank()) {
                    withContext(Dispatchers.Main) {
                        PresenceUpdateTask(estado, estadosPresenciaContactos, numeroPresencia, temporizadoresPresencia, scope).execute()
                    }
                }
                return
            }
            "reaccion" -> {
                val idOriginal = jsonObj["idOriginal"]?.jsonPrimitive?.content ?: ""
                // A JSON null yields the content "null", so it is rejected here along with a blank
                // id.
                if (idOriginal.isBlank() || idOriginal == "null") return
                val remitente = jsonObj["remitente"]?.jsonPrimitive?.content ?: ""
                val esMia = remitente == "me"
                val emoji = jsonObj["texto"]?.jsonPrimitive?.content ?: ""
                // An empty texto clears that side's reaction. For example, remitente "me" with
                // texto "" sets mia to null and keeps delContacto.
                val emojiNullable = emoji.ifEmpty { null }
                // copy() keeps the other party's reaction, so a contact's reaction never erases
                // the user's own.
                val actual = reaccionesMensajes[idOriginal] ?: ReaccionesMensaje()
                val nuevaReaccion = if (esMia) {
                    actual.copy(mia = emojiNullable)
                } else {
                    actual.copy(delContacto = emojiNullable)
                }
                withContext(Dispatchers.Main) {
                    ReactionUpdateTask(nuevaReaccion, reaccionesMensajes, idOriginal).execute()
                }
                // The repository is written after the in-memory map update.
                repositorio.actualizarReaccion(idOriginal, emojiNullable, esMia)
                return
            }
        }

        // Si no es presencia ni reacción: parsear como mensaje normal
        val evento = jsonParser.decodeFromString<NuevoMensajeEvent>(jsonString)

        // An incoming message ends that contact's presence state.
        if (evento.tipo == "in") {
            withContext(Dispatchers.Main) {
                PresenceRemoveTask(estadosPresenciaContactos, evento, temporizadoresPresencia).execute()
            }
        }

        if (evento.tipo == "eliminado" && !evento.idOriginal.isNullOrBlank()) {
            // A deletion overwrites the stored row under idOriginal with placeholder text, esMio
            // false and media type "deleted", then stops. No contact or sound handling follows.
            repositorio.guardarMensaje(evento.idOriginal!!, evento.numero, "Este mensaje fue eliminado", evento.hora, false, null, "deleted")
            return
        }

        val nombreEnSocket = evento.nombre
        val tieneNombreReal = !esNombreBasura(nombreEnSocket)
        val contactoLocal = repositorio.obtenerContactoSync(evento.numero)

        if (contactoLocal == null) {
            val nombreInicial = if (nombreEnSocket != null && tieneNombreReal) nombreEnSocket
            else if (evento.numero.contains("@g.us")) "Grupo" else "Contacto"
            repositorio.guardarContacto(evento.numero, nombreInicial, null, null)
        } else {
            // A stored name is replaced only when it is junk or starts with "+", the new name is
            // real, and the event is not outbound.
            val nombreAntiguoBasura = esNombreBasura(contactoLocal.nombre) || (contactoLocal.nombre?.startsWith("+") ?: false)
            if (tieneNombreReal && nombreAntiguoBasura && evento.tipo != "out") {
                repositorio.guardarContacto(evento.numero, evento.nombre!!, contactoLocal.fotoUrl, contactoLocal.rutaFotoLocal)
            }
        }

        val hashTexto      = evento.texto?.takeIf { it.isNotBlank() }?.hashCode() ?: 0
        val hashMedia      = evento.mediaUrl?.takeIf { it.isNotBlank() }?.hashCode() ?: 0
        // Without idOriginal, a blank text or media contributes hash 0, and a random 0..9999
        // suffix is added. Two such frames with identical content therefore get different ids and
        // do not deduplicate by id.
        val idUnicoMensaje = evento.idOriginal ?: "${evento.numero}_${evento.hora}_${hashTexto}_${hashMedia}_${(0..9999).random()}"

        val textoFinal     = evento.texto
        val tipoMedia      = evento.mediaType
        val datosParaDescarga = evento.mediaUrl
        // Only the chat's last 10 messages are checked for a previous copy.
        val mensajePrevio = repositorio.obtenerMensajesDeChatSync(evento.numero, 10)
            .find { msg ->
                val mismoId = msg.idMensaje == idUnicoMensaje
                // An outbound event matches an optimistic local message by text and media type,
                // since the ids differ.
                val mismoOptimisticoOutbound =
                    msg.esMio &&
                        evento.tipo == "out" &&
                        msg.idMensaje.startsWith("local_") &&
                        msg.texto == evento.texto &&
                        msg.mediaType == evento.mediaType
                mismoId || mismoOptimisticoOutbound
            }
        // An existing local file path is carried over so media already downloaded is kept.
        val rutaLocalExistente = mensajePrevio?.rutaLocal

        // El mensaje optimista local se sustituye por el definitivo
        if (mensajePrevio != null &&
            mensajePrevio.idMensaje.startsWith("local_") &&
            mensajePrevio.idMensaje != idUnicoMensaje
        ) {
            // The optimistic row is deleted so the chat does not show the message twice.
            repositorio.borrarMensaje(mensajePrevio.idMensaje)
        }

        repositorio.guardarMensaje(
            idMensaje = idUnicoMensaje, numero = evento.numero, texto = textoFinal,
            hora = evento.hora, esMio = (evento.tipo == "out"), mediaUrl = datosParaDescarga,
            mediaType = tipoMedia, rutaLocal = rutaLocalExistente,
            remitente = evento.remitente,
            replyToId = evento.replyToId,
            replyToTexto = evento.replyToTexto,
            replyToRemitente = evento.replyToRemitente,
            replyToMediaType = evento.replyToMediaType,
            replyToMediaUrl = evento.replyToMediaUrl
        )

        // Outbound messages never trigger the sound task.
        if (evento.tipo != "out") {
            withContext(Dispatchers.Main) {
                NewMessageSoundTask(listStateContactos, evento, chatActivo, isAtBottom).execute()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Null, blank, or any name containing the listed phrases counts as junk, compared
 * case-insensitively after trimming. "Contacto" counts only as an exact match.
 */
private fun esNombreBasura(n: String?): Boolean {
    val low = n?.lowercase()?.trim() ?: ""
    return low.isBlank() ||
        low.contains("anonimo") ||
        low.contains("anónimo") ||
        low.contains("contacto desconocido") ||
        low == "contacto"
}
