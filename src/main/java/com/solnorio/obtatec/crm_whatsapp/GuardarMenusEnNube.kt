/*
 * Saves an edited menu: it deletes storage files queued for removal, uploads media still held in
 * memory, builds a MenuCrm from the node tree and posts it as JSON. The id, name and active flag
 * come from the Compose state passed in. After the post, the rebuilt menu list goes to the update
 * and close callbacks on the main thread. On any exception, only the saving flag is reset.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import io.ktor.client.HttpClient
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun guardarMenusEnNube(
    urlsParaBorrarMenu: SnapshotStateList<String>,
    nodosMenu: SnapshotStateList<NodoMenu>,
    menusEnNube: List<MenuCrm>,
    emailUsuario: String,
    ktorClient: HttpClient,
    menuIdDelegate: MutableState<String?>,
    menuNombreDelegate: MutableState<String>,
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    menuActivoDelegate: MutableState<Boolean>,
    onUpdateMenus: (List<MenuCrm>) -> Unit,
    onCerrar: () -> Unit,
    guardandoDelegate: MutableState<Boolean>
) {
    try {
        // A null id means a new menu, which gets an id from the current time in milliseconds.
        val payloadId = menuIdDelegate.value ?: "menu_${getTimeMillis()}"
        val nombreLimpio = menuNombreDelegate.value.trim()

        // Los fallos al borrar un archivo se ignoran y se sigue con el resto
        urlsParaBorrarMenu.forEach { url ->
            try { eliminarArchivoStorage(url) } catch (e: Exception) { }
        }
        // The queue is emptied only after every URL was tried, including those whose deletion
        // failed.
        urlsParaBorrarMenu.clear()

        val arbolFinal = nodosMenu.map { nodo ->
            val mensajesSubidos = mutableListOf<MensajeNodoMenu>()

            nodo.obtenerMensajesEfectivos().forEach { msj ->
                var urlFinal = msj.urlMedia

                // Only URLs with this prefix are uploaded; any other URL, or null, is copied
                // unchanged.
                if (msj.urlMedia?.startsWith("local_pending_") == true) {
                    // Leemos primero del archivo de este mensaje, si no hay, leemos del nodo padre
                    val pendingData = archivosPendientes[msj.idLocal] ?: archivosPendientes[nodo.idLocal]

                    // If neither the message id nor the node id has pending bytes, the URL becomes
                    // null.
                    if (pendingData != null) {
                        val downloadUrl = subirArchivoSecuenciaStorage(pendingData.first, emailUsuario, nombreLimpio, pendingData.second, "menu")

                        // Los audios que no están en ogg/opus se optimizan en la nube
                        urlFinal = if (msj.tipoMedia == "audio" && !pendingData.second.matches(Regex("ogg|opus"))) {
                            // The extension must equal ogg or opus exactly, so "ogg" keeps the
                            // uploaded URL while "mp3" or "OGG" is optimized.
                            optimizarAudioEnNube(downloadUrl, emailUsuario, nombreLimpio, "menu", ktorClient)
                        } else {
                            downloadUrl
                        }
                    } else {
                        // Prevenir enviar basura local si se perdió el archivo en memoria
                        urlFinal = null
                    }
                }
                mensajesSubidos.add(msj.copy(urlMedia = urlFinal))
            }

            // Sincroniza el nodo con su último mensaje
            nodo.sincronizarConUltimoMensaje(mensajesSubidos)
        }

        // orden is the menu count, so with 3 menus in the list it is 3, whether the menu is new or
        // edited.
        val nuevoMenu = MenuCrm(
            id = payloadId,
            nombre = nombreLimpio,
            activo = menuActivoDelegate.value,
            orden = menusEnNube.size,
            nodos = arbolFinal
        )

        val requestData = GuardarMenuRequest(email = emailUsuario, menu = nuevoMenu)
        ktorClient.preparePost("https://crm-backend.example/api/menus") {
            contentType(ContentType.Application.Json)
            setBody(requestData)
        }.execute()

        // Filtering by id first replaces an edited menu instead of duplicating it, and the saved
        // menu always ends up last.
        val nuevaLista = menusEnNube.filter { it.id != payloadId } + nuevoMenu
        withContext(Dispatchers.Main) {
            GuardarMenusYCerrar(onUpdateMenus, nuevaLista, onCerrar, guardandoDelegate)()
        }

    } catch (e: Exception) {
        // Callbacks are skipped here, and deletions already made stay made.
        withContext(Dispatchers.Main) { guardandoDelegate.value = false }
    }
}
