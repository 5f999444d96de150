/*
 * Deletes each listed contact on the backend, then removes its cached messages and tag links from
 * the local repository, and finally resets the selection and busy state on the main thread.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun borrarContactosMasivo(
    listaABorrar: List<String>,
    ktorClient: HttpClient,
    emailUsuario: String,
    historialChats: Map<String, List<MensajeCrm>>,
    repositorio: CrmRepositorio,
    onClearSeleccion: () -> Unit,
    onTriggerEtiquetas: () -> Unit,
    onDismiss: () -> Unit,
    procesandoBorradoMasivoContactos: MutableState<Boolean>
) {
    // Contacts are handled one at a time, and an exception in any step skips the rest of that
    // contact's steps but not the later contacts.
    listaABorrar.forEach { numeroTarget ->
        try {
            ktorClient.delete("https://crm-backend.example/api/contactos/$numeroTarget?email=${emailUsuario.encodeURLParameter()}")

            // A contact with no entry in the history map gives an empty id list, so the batch
            // delete gets nothing to remove.
            val mensajesDeEsteChat = historialChats[numeroTarget] ?: emptyList()
            val idsABorrar = mensajesDeEsteChat.map { it.id }

            repositorio.borrarMensajesEnLote(idsABorrar)

            repositorio.limpiarYVincularEtiquetasChat(numeroTarget, emptyList())

        } catch (e: Exception) {
            // Un fallo en un contacto no detiene el borrado de los siguientes
        }
    }

    // Completion switches to the main thread, where the Compose state and callbacks are updated.
    withContext(Dispatchers.Main) {
        finalizarBorradoMasivoContactos(onClearSeleccion, onTriggerEtiquetas, onDismiss, procesandoBorradoMasivoContactos)
    }
}
