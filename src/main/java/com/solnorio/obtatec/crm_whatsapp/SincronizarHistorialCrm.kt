package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

/**
 * Trae del servidor del CRM el historial de chats desde el último mensaje guardado (todo, la
 * primera vez) y lo guarda en la base local, sin resucitar los mensajes borrados en este equipo.
 * Después aplica los contactos de la nube: nombre personalizado, foto, etiquetas y hasta dónde leyó
 * el usuario cada chat (onVistoPorMi). Una respuesta que no se puede leer se omite.
 */
suspend fun sincronizarHistorialCrm(
    ktorClient: HttpClient,
    jsonParser: Json,
    repositorio: CrmRepositorio,
    emailUsuario: String,
    idsBorradosLocalmente: List<String>,
    onVistoPorMi: suspend (String, String) -> Unit
) {
    val desdeIso = repositorio.obtenerUltimaHoraSync() ?: ""
    HistorialRequest(ktorClient, emailUsuario, desdeIso).run()?.let { texto ->
        try {
            val respuesta = jsonParser.decodeFromString<HistorialCrmResponse>(texto)
            repositorio.guardarHistorialCompletoEnLote(respuesta.nombres, respuesta.historial, idsBorradosLocalmente)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    ContactosRequest(ktorClient, emailUsuario).run()?.let { texto ->
        val contactos = try {
            jsonParser.decodeFromString<List<ContactoNubeSync>>(texto)
        } catch (e: Exception) {
            emptyList()
        }
        contactos.filter { it.jid.isNotBlank() }.forEach { c ->
            val local = repositorio.obtenerContactoSync(c.jid)
            val foto = c.fotoUrl ?: c.profilePictureUrl ?: c.fotoPerfil ?: local?.fotoUrl
            // El nombre puesto por el usuario manda; si no hay, el de WhatsApp solo llena un contacto nuevo.
            val nombre = c.nombrePersonalizado?.takeIf { it.isNotBlank() }
                ?: local?.nombre
                ?: c.name ?: c.nombreOriginal
                ?: if (c.jid.contains("@g.us")) "Grupo" else "Contacto"
            if (local == null || local.nombre != nombre || local.fotoUrl != foto) {
                repositorio.guardarContacto(c.jid, nombre, foto, local?.rutaFotoLocal)
            }
            if (c.etiquetas.isNotEmpty()) repositorio.limpiarYVincularEtiquetasChat(c.jid, c.etiquetas)
            c.vistoPorMi?.let { onVistoPorMi(c.jid, it) }
        }
    }
}
