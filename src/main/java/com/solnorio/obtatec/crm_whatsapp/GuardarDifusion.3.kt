/*
 * Saves a broadcast as a draft. Pending files are handled first by procesarSubidaPendientes, whose
 * result becomes the saved sequence. The Compose state is then turned into a DifusionGuardada,
 * posted as JSON, and merged into the caller's list, and a background reload is started. Errors
 * from the post and the merge are swallowed, so the Main-thread cleanup and close at the end runs
 * whether or not the save succeeded.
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
import io.ktor.util.date.GMTDate
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Builds an ISO-8601 UTC string with milliseconds; the milliseconds come from timestamp % 1000,
 * e.g. 1700000000123 gives "123".
 */
private fun GMTDate.aIso(): String {
    // Left-pads with zeros to width w, e.g. d(7) is "07" and d(5, 3) is "005".
    fun d(n: Int, w: Int = 2) = n.toString().padStart(w, '0')
    return "${d(year, 4)}-${d(month.ordinal + 1)}-${d(dayOfMonth)}T" +
        "${d(hours)}:${d(minutes)}:${d(seconds)}.${d((timestamp % 1000).toInt(), 3)}Z"
}

private suspend fun guardarDifusion(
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
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    rutasTempAudioDifusion: SnapshotStateMap<String, String>,
    onCerrar: () -> Unit,
    accionEjecutando: MutableState<Int>
) {
    // Editing keeps the existing id so the post and the list merge replace that broadcast; a new
    // one gets "dif_" plus the current epoch millis.
    val baseId = difusionAEditar?.id ?: "dif_${getTimeMillis()}"

    val secuenciaFinal = procesarSubidaPendientes(
        urlsParaBorrarDifusion, difusionBloques, nombreDifusionGuardado,
        archivosPendientes, emailUsuario, ktorClient
    )

    try {
        // The state collections are copied into plain lists, and estado is always "borrador" here.
        val payloadGuardar = DifusionGuardada(
            email = emailUsuario,
            id = baseId,
            nombre = nombreDifusionGuardado.value.trim(),
            secuencia = secuenciaFinal,
            gruposDestino = gruposSeleccionadosDifusion.value.toList(),
            etiquetasDestino = etiquetasSeleccionadasDifusion.value.toList(),
            etiquetasAAsignar = asignarTagsDifusion.toList(),
            etiquetasAEliminar = eliminarTagsDifusion.toList(),
            estado = "borrador",
            fechaCreacionIso = GMTDate().aIso()
        )

        ktorClient.post("https://backend.example/api/difusiones") {
            contentType(ContentType.Application.Json)
            setBody(payloadGuardar)
        }

        // Drops any entry with the same id, then appends the saved one, e.g. editing a in [a, b]
        // gives [b, a'].
        val nuevaLista = difusionesEnNube.filter { it.id != payloadGuardar.id } + payloadGuardar
        withContext(Dispatchers.Main) { onUpdateDifusiones(nuevaLista) }

        // Refresh in the background; failures here are ignored
        try {
            // This scope is not tied to the caller, so the reload outlives the close; the catch
            // only covers launch, not errors thrown inside cargarDifusiones.
            CoroutineScope(Dispatchers.IO).launch {
                cargarDifusiones(ktorClient, emailUsuario, jsonParser, onUpdateDifusiones)
            }
        } catch (e: Exception) {}

    } catch (e: Exception) {}

    // Runs after both success and a swallowed failure.
    withContext(Dispatchers.Main) {
        limpiarYCerrarDifusion(
            archivosPendientes,
            rutasTempAudioDifusion,
            onCerrar = onCerrar,
            accionEjecutando = accionEjecutando
        )
    }
}
