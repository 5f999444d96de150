/*
 * Saves an edited message-template sequence. Each block whose url is a local placeholder with
 * pending bytes is uploaded to storage, and some audio is re-encoded in the cloud; the template is
 * then posted to the server. After the post, the plantillas list is rebuilt locally and handed to
 * guardarSecuenciasLocal on the main thread, and a background reload from the server follows. Edit
 * state comes in as Compose snapshot collections and MutableState holders shared with the UI. The
 * guardando state goes to guardarSecuenciasLocal on success and to finalizarGuardado on failure.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

internal class GuardarSecuenciaAccion(
    private val edicionBloques: SnapshotStateList<MensajePlantilla>,
    private val emailUsuario: String,
    private val payloadId: String,
    private val nombreLimpio: String,
    private val edicionPlantillaAsignarTags: SnapshotStateList<String>,
    private val edicionPlantillaEliminarTags: SnapshotStateList<String>,
    private val plantillasEnNube: List<PlantillaCrm>,
    private val urlsParaBorrarSecuencia: SnapshotStateList<String>,
    private val ktorClient: HttpClient,
    private val automatizacionesEnNube: List<AutomatizacionCrm>,
    private val archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    private val edicionPlantillaVisibleDelegate: MutableState<Boolean>,
    private val edicionPlantillaColorDelegate: MutableState<String>,
    private val edicionPlantillaIdRecordatorioDelegate: MutableState<String?>,
    private val eliminarArchivoStorage: suspend (String) -> Unit,
    private val onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    private val onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    private val rutasTempAudio: SnapshotStateMap<String, String>,
    private val onCerrar: () -> Unit,
    private val guardandoSecuenciaDelegate: MutableState<Boolean>,
    private val jsonParser: Json
) {
    suspend fun ejecutar() {
        try {
            val secuenciaFinal = ArrayList<MensajePlantilla>()
            for (bloque in edicionBloques) {
                var urlFinal = bloque.url
                val pendingData = archivosPendientes[bloque.idLocal]
                // A block is uploaded only when its url starts with "local_pending_" and
                // archivosPendientes has data under its idLocal. Otherwise the url is kept as it
                // is, including null.
                if (urlFinal != null && urlFinal.startsWith("local_pending_") && pendingData != null) {
                    val urlDescarga = subirArchivoSecuenciaStorage(
                        pendingData.first, emailUsuario, nombreLimpio, pendingData.second, "tpl"
                    )
                    // matches needs the whole second string to equal "ogg" or "opus". For any
                    // other value, an audio block's uploaded url is passed to optimizarAudioEnNube
                    // and its result is used.
                    urlFinal = if (bloque.tipo == "audio" && !Regex("ogg|opus").matches(pendingData.second)) {
                        optimizarAudioEnNube(urlDescarga, emailUsuario, nombreLimpio, "tpl", ktorClient)
                    } else {
                        // A block whose placeholder url carried "gif=true" keeps that marker:
                        // "&gif=true" is appended to the download url.
                        if (bloque.url?.contains("gif=true") == true) "$urlDescarga&gif=true" else urlDescarga
                    }
                }
                // A blank tipo is stored as "texto"; every other field is copied from the block
                // apart from the resolved url.
                secuenciaFinal.add(
                    bloque.copy(
                        tipo = if (bloque.tipo.isBlank()) "texto" else bloque.tipo,
                        url = urlFinal
                    )
                )
            }

            // orden is the current size of plantillasEnNube. For example, with 3 templates orden
            // is 3, whether payloadId is new or already in the list.
            val payload = GuardarPlantillaRequest(
                emailUsuario,
                payloadId,
                nombreLimpio,
                edicionPlantillaVisibleDelegate.value,
                edicionPlantillaColorDelegate.value,
                edicionPlantillaAsignarTags.toList(),
                edicionPlantillaEliminarTags.toList(),
                secuenciaFinal,
                edicionPlantillaIdRecordatorioDelegate.value,
                plantillasEnNube.size
            )

            // The deletions run and the list is cleared before the POST. If the POST then throws,
            // these files are already gone and the list stays empty.
            for (url in urlsParaBorrarSecuencia) {
                try {
                    eliminarArchivoStorage(url)
                } catch (e1: Exception) {
                    // Un fallo al borrar un archivo no detiene el guardado
                }
            }
            urlsParaBorrarSecuencia.clear()

            ktorClient.post("https://api.crm.example/api/plantillas") {
                contentType(ContentType.Application.Json)
                setBody(payload)
            }

            val nuevaTpl = PlantillaCrm(
                payload.id,
                payload.nombre,
                payload.visibleEnAccesoRapido,
                payload.colorHex,
                payload.etiquetasAAsignar,
                payload.etiquetasAEliminar,
                payload.secuencia,
                payload.idRecordatorioVincular,
                payload.orden
            )
            // Any template with the same id is dropped and the new one is appended, so an edited
            // template moves to the end: saving b in [a, b, c] gives [a, c, b]. A new id is simply
            // added.
            val nuevaLista = plantillasEnNube.filter { it.id != payload.id } + nuevaTpl
            val nuevasAutos = automatizacionesEnNube.map {
                if (it.idPlantilla == payload.id) it.copy() else it
            }
            // guardarSecuenciasLocal receives the UI callbacks and Compose state, so it is run on
            // the main dispatcher.
            withContext(Dispatchers.Main) {
                guardarSecuenciasLocal(
                    onUpdatePlantillas,
                    nuevaLista.toMutableList(),
                    onUpdateAutomatizaciones,
                    nuevasAutos.toMutableList(),
                    archivosPendientes,
                    rutasTempAudio,
                    onCerrar,
                    guardandoSecuenciaDelegate
                )
            }

            // The reload runs in a new scope that is not tied to the caller. ejecutar returns
            // without waiting for it, and its failures are not caught by the catch below.
            CoroutineScope(Dispatchers.IO).launch {
                cargarPlantillasServidor(
                    ktorClient,
                    emailUsuario,
                    jsonParser,
                    onUpdatePlantillas
                )
            }
        } catch (e: Exception) {
            // On any failure only finalizarGuardado runs; the local lists are left unchanged.
            withContext(Dispatchers.Main) { finalizarGuardado(guardandoSecuenciaDelegate) }
        }
    }
}
