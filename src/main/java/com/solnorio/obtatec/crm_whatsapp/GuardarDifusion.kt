/*
 * Saves a broadcast and then sends its message sequence to every resolved recipient. Pending files
 * are uploaded first to build the final sequence. The broadcast is then posted to the backend
 * catalog, the local list is updated, and a background reload starts. Recipients are the selected
 * groups plus the Firestore contacts carrying any selected tag, and each one gets its own sequence
 * request. Cleanup and closing run last on the main thread. Errors while saving, looking up tags
 * or sending to one recipient are swallowed, so later steps still run.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.util.date.getTimeMillis

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

// En GuardarDifusion.kt
suspend fun guardarDifusion(
    difusionAEditar: DifusionGuardada?,
    emailUsuario: String,
    asignarTagsDifusion: SnapshotStateList<String>,
    eliminarTagsDifusion: SnapshotStateList<String>,
    ktorClient: HttpClient,
    difusionesEnNube: List<DifusionGuardada>,
    urlsParaBorrarDifusion: SnapshotStateList<String>,
    difusionBloques: SnapshotStateList<MensajePlantilla>,
    nombreDifusionGuardado: MutableState<String>,
    gruposSeleccionadosDifusion: MutableState<Set<String>>,
    etiquetasSeleccionadasDifusion: MutableState<Set<String>>,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    jsonParser: Json,
    // Parámetros para subir y limpiar
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    rutasTempAudioDifusion: SnapshotStateMap<String, String>,
    onCerrar: () -> Unit, // Callback para cerrar
    accionEjecutando: MutableState<Int>
) {

    // When editing, the existing id is kept so the catalog entry is replaced. A new broadcast gets
    // "dif_" followed by the current milliseconds.
    val baseId = difusionAEditar?.id ?: "dif_${getTimeMillis()}"
    // This call sits outside the try, so an exception from the uploads ends the function before
    // any sending or cleanup.
    val secuenciaFinal = procesarSubidaPendientes(
        urlsParaBorrarDifusion, difusionBloques, nombreDifusionGuardado,
        archivosPendientes, emailUsuario, ktorClient
    )

    try {
        val payloadGuardar = DifusionGuardada(
            email = emailUsuario,
            id = baseId,
            nombre = nombreDifusionGuardado.value.trim(),
            secuencia = secuenciaFinal,
            gruposDestino = gruposSeleccionadosDifusion.value.toList(),
            etiquetasDestino = etiquetasSeleccionadasDifusion.value.toList(),
            etiquetasAAsignar = asignarTagsDifusion.toList(),
            etiquetasAEliminar = eliminarTagsDifusion.toList(),
            estado = "completada",
            fechaCreacionIso = java.time.Instant.now().toString()
        )

        // 1. GUARDAR EN EL CATÁLOGO
        ktorClient.post("https://crm-backend.example/api/difusiones") {
            contentType(ContentType.Application.Json); setBody(payloadGuardar)
        }

        // Any entry with the same id is removed before appending, so an edit replaces rather than
        // duplicates and moves to the end. For example, saving b into [a, b] gives [a, b'], and a
        // new c gives [a, b, c].
        val nuevaLista = difusionesEnNube.filter { it.id != payloadGuardar.id } + payloadGuardar
        withContext(Dispatchers.Main) { onUpdateDifusiones(nuevaLista) }

        // The reload runs in a new scope that this function does not wait for. Its result can
        // later replace this list through the same callback.
        CoroutineScope(Dispatchers.IO).launch {
            cargarDifusionesServidor(ktorClient, emailUsuario, jsonParser, onUpdateDifusiones)
        }
    } catch (e: Exception) {
        // Si falla el guardado, el envío de la secuencia continúa igual
    }

    // 2. LA MAGIA DE LA SECUENCIA MANUAL
    val jidsReales = mutableSetOf<String>()

    // A set is used, so a JID chosen as a group and also matched by a tag, or matched by several
    // tags, is sent only once.
    jidsReales.addAll(gruposSeleccionadosDifusion.value)

    etiquetasSeleccionadasDifusion.value.forEach { tagId ->
        try {
            // One query runs per tag, and the matching contact document ids are used as JIDs. A
            // failed query skips only that tag.
            val snapshot = Firebase.firestore.collection("user_profiles").document(emailUsuario)
                .collection("crm_contactos")
                .where { "etiquetas" contains tagId }.get()
            snapshot.documents.forEach { jidsReales.add(it.id) }
        } catch (e: Exception) {}
    }

    // Sends run one after another. Ten recipients take about 35 seconds because of the pause. If a
    // post throws, its pause is skipped.
    jidsReales.forEachIndexed { index, jid ->
        try {
            ktorClient.post("https://crm-backend.example/api/despachar-secuencia-manual") {
                contentType(ContentType.Application.Json)
                // The shared baseId links each dispatch to the broadcast saved above.
                setBody(PayloadSecuenciaManual(
                    email = emailUsuario,
                    numero = jid,
                    secuencia = secuenciaFinal,
                    idPlantilla = baseId,
                    etiquetasAAsignar = asignarTagsDifusion.toList(),
                    etiquetasAEliminar = eliminarTagsDifusion.toList()
                ))
            }
            delay(3500L) // Pausa entre envíos
        } catch (e: Exception) { }
    }

    // 3. RESETEAR EL MODO ACCIÓN
    withContext(Dispatchers.Main) {
        // This runs even if sends failed, since each error above is caught.
        limpiarYCerrarDifusion(
            archivosPendientes, rutasTempAudioDifusion, onCerrar, accionEjecutando
        )
    }
}
