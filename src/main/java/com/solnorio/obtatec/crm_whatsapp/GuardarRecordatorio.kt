/*
 * Saves a reminder and its message sequence. First it uploads any block whose media is still only
 * held locally, then builds the request from the editing state. It deletes the storage files
 * queued in urlsParaBorrarSecuencia and posts the request. On success it hands the merged list to
 * actualizarRecordatoriosLocales on the main thread and starts a background reload from the
 * server. On any exception it only resets the saving flag through desactivarGuardado.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

internal suspend fun CoroutineScope.guardarRecordatorio(
    edicionRecordatorioBloques: SnapshotStateList<MensajePlantilla>,
    emailUsuario: String,
    payloadId: String,
    nombreLimpio: String,
    numMeses: Int,
    numDias: Int,
    numHoras: Int,
    numMinutos: Int,
    edicionRecordatorioAsignarTags: SnapshotStateList<String>,
    edicionRecordatorioEliminarTags: SnapshotStateList<String>,
    edicionRecResponderSiTags: SnapshotStateList<String>,
    edicionRecNoResponderSiTags: SnapshotStateList<String>,
    recordatoriosEnNube: List<RecordatorioCrm>,
    urlsParaBorrarSecuencia: SnapshotStateList<String>,
    ktorClient: HttpClient,
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    edicionRecordatorioColor: MutableState<String>,
    edicionRecordatorioNotificacion: MutableState<Boolean>,
    edicionRecordatorioVincular: MutableState<String>,
    onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit,
    rutasTempAudio: SnapshotStateMap<String, String>,
    onCerrar: () -> Unit,
    guardandoRecordatorio: MutableState<Boolean>,
    jsonParser: Json
) {
    try {
        val secuenciaFinal = edicionRecordatorioBloques.map { bloque ->
            var urlFinal = bloque.url
            // A url starting with "local_pending_" marks media not yet uploaded; its bytes and
            // extension are looked up in archivosPendientes by the block's idLocal, and a block
            // with no entry is saved with an empty url.
            if (urlFinal?.startsWith("local_pending_") == true) {
                val pendingData = archivosPendientes[bloque.idLocal]
                if (pendingData != null) {
                    val (bytes, ext) = pendingData
                    val urlDescarga = subirArchivoSecuenciaStorage(bytes, emailUsuario, nombreLimpio, ext, "rec")
                    // The whole extension must equal ogg or opus for the uploaded url to be kept
                    // as is; an audio block with extension "mp3" is sent through
                    // optimizarAudioEnNube instead.
                    urlFinal = if (bloque.tipo == "audio" && !ext.matches(Regex("ogg|opus"))) {
                        optimizarAudioEnNube(urlDescarga, emailUsuario, nombreLimpio, "rec", ktorClient)
                    } else urlDescarga
                } else urlFinal = ""
            }
            // A blank tipo is saved as "texto"; every other field of the block is copied unchanged
            // apart from the resolved url.
            bloque.copy(tipo = bloque.tipo.ifBlank { "texto" }, url = urlFinal)
        }

        // orden is the current count of cloud reminders: with three reminders loaded it is 3, even
        // when an existing id is being edited.
        val payload = GuardarRecordatorioRequest(
            emailUsuario, id = payloadId, nombre = nombreLimpio,
            meses = numMeses, dias = numDias, horas = numHoras, minutos = numMinutos,
            colorHex = edicionRecordatorioColor.value,
            etiquetasAAsignar = edicionRecordatorioAsignarTags.toList(),
            etiquetasAEliminar = edicionRecordatorioEliminarTags.toList(),
            responderSiEtiquetas = edicionRecResponderSiTags.toList(),
            noResponderSiEtiquetas = edicionRecNoResponderSiTags.toList(),
            activarNotificacion = edicionRecordatorioNotificacion.value,
            secuencia = secuenciaFinal, idRecordatorioVincular = edicionRecordatorioVincular.value,
            orden = recordatoriosEnNube.size
        )

        // Each deletion failure is swallowed on its own, so one bad url neither stops the others
        // nor the save; clearing afterwards keeps a later save from deleting the same urls again.
        urlsParaBorrarSecuencia.forEach { url -> try { eliminarArchivoStorage(url) } catch (e: Exception) { /* a failed deletion does not stop the save */ } }
        urlsParaBorrarSecuencia.clear()

        // An exception thrown here skips the local update and the queued deletions above have
        // already happened.
        ktorClient.preparePost("https://crm-api.example/api/recordatorios") { contentType(ContentType.Application.Json); setBody(payload) }.execute()

        val nuevoRec = RecordatorioCrm(
            payload.id, payload.nombre, payload.meses, payload.dias, payload.horas, payload.minutos,
            payload.colorHex, payload.etiquetasAAsignar, payload.etiquetasAEliminar,
            payload.responderSiEtiquetas, payload.noResponderSiEtiquetas, payload.activarNotificacion,
            payload.secuencia, payload.idRecordatorioVincular, payload.orden
        )
        // Any entry with the same id is dropped and the new one appended, so editing "a" in [a, b]
        // yields [b, a].
        val nuevaLista = recordatoriosEnNube.filter { it.id != payload.id } + nuevoRec

        withContext(Dispatchers.Main) {
            actualizarRecordatoriosLocales(onUpdateRecordatorios, nuevaLista, archivosPendientes, rutasTempAudio, onCerrar, guardandoRecordatorio)
        }

        // The reload runs in a new scope not tied to the caller, so it can outlive this call.
        CoroutineScope(Dispatchers.IO).launch {
            cargarRecordatoriosDelServidor(ktorClient, emailUsuario, jsonParser, onUpdateRecordatorios)
        }
    } catch (e: Exception) {
        // Any exception from uploads, deletion setup or the post ends here, leaving the editor
        // open.
        withContext(Dispatchers.Main) {
            desactivarGuardado(guardandoRecordatorio)
        }
    }
}
