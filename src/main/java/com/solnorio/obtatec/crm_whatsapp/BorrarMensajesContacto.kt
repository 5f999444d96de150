package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun borrarMensajesContacto(
    ktorClient: HttpClient,
    numeroTarget: String,
    emailUsuario: String,
    historialChats: Map<String, List<MensajeCrm>>,
    repositorio: CrmRepositorio,
    onCerrar: () -> Unit,
    chatActivo: String?,
    onSetChatActivo: (String?) -> Unit,
    onTriggerEtiquetas: () -> Unit
) {
    // Local cleanup runs only if the DELETE call returns without throwing. Any exception skips
    // the cleanup and only closes the dialog.
    try {
        // 1. Borrar en el servidor (endpoint DELETE)
        val urlBorrarVps = "https://crm-api.example/api/contactos/$numeroTarget"
        ktorClient.delete {
            url(urlBorrarVps)
            parameter("email", emailUsuario)
        }

        // 2. Limpiar en local
        val mensajesDeEsteChat = historialChats[numeroTarget] ?: emptyList()
        // A number with no history passes an empty id list.
        repositorio.borrarMensajesEnLote(mensajesDeEsteChat.map { it.id })
        repositorio.limpiarYVincularEtiquetasChat(numeroTarget, emptyList())

        withContext(Dispatchers.Main) {
            onCerrar()
            // Clears the active chat only when it is the deleted one.
            if (chatActivo == numeroTarget) onSetChatActivo(null)
            onTriggerEtiquetas()
        }
    } catch (e: Exception) {
        if (e is kotlinx.coroutines.CancellationException) throw e
        withContext(Dispatchers.Main) {
            onCerrar()
        }
    }
}
