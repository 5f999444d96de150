/*
 * Saves a scheduled WhatsApp broadcast from the form's Compose state. The chosen 12-hour clock
 * time becomes an ISO timestamp, and pending files are uploaded first to produce the final message
 * sequence. The broadcast is then posted as JSON, and the local list is updated on the main
 * thread. A server reload follows in the background, and the form's temporary state is cleared and
 * the modal closed whether the post succeeded or threw.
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
import io.ktor.util.date.getTimeMillis

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

suspend fun guardarDifusion(difusionAEditar: DifusionGuardada?, emailUsuario: String, asignarTagsDifusion: SnapshotStateList<String>, eliminarTagsDifusion: SnapshotStateList<String>, ktorClient: HttpClient, difusionesEnNube: List<DifusionGuardada>, horaReloj: MutableState<String>, amPm: MutableState<String>, anioSeleccionado: MutableState<String>, mesSeleccionado: MutableState<String>, diaSeleccionado: MutableState<String>, minutoReloj: MutableState<String>, urlsParaBorrarDifusion: SnapshotStateList<String>, difusionBloques: SnapshotStateList<MensajePlantilla>, nombreDifusionGuardado: MutableState<String>, gruposSeleccionadosDifusion: MutableState<Set<String>>, etiquetasSeleccionadasDifusion: MutableState<Set<String>>, tipoProgramacion: MutableState<String>, onUpdateDifusiones: (List<DifusionGuardada>) -> Unit, jsonParser: Json, archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>, rutasTempAudioDifusion: SnapshotStateMap<String, String>, onCerrar: () -> Unit, accionEjecutando: MutableState<Int>) {
    // Editing keeps the existing id so the server entry is replaced; a new broadcast gets "dif_"
    // plus the current millis.
    val baseId = difusionAEditar?.id ?: ("dif_" + getTimeMillis())
    // horaReloj must hold an integer string, since toInt throws before the try block is reached.
    var h24 = horaReloj.value.toInt()
    // Converts to 24-hour time: 3 PM gives 15 and 12 PM stays 12.
    if (amPm.value == "PM" && h24 != 12) h24 += 12
    // 12 AM becomes hour 0.
    if (amPm.value == "AM" && h24 == 12) h24 = 0
    // Only the hour is zero-padded (hour 7 gives "07"), and the offset is always -04:00.
    val isoDate = "${anioSeleccionado.value}-${mesSeleccionado.value}-${diaSeleccionado.value}T${
        h24.toString().padStart(2, '0')
            .toString()
    }:${minutoReloj.value}:00.000-04:00"
    // Uploads run outside the try, so the sequence holds its final references before the payload
    // is built.
    val secuenciaFinal = procesarSubidaPendientes(
        urlsParaBorrarDifusion, difusionBloques, nombreDifusionGuardado,
        archivosPendientes, emailUsuario, ktorClient
    )
    try {
        val payloadGuardar = DifusionGuardada(
            email = emailUsuario, id = baseId, nombre = nombreDifusionGuardado.value.trim(),
            secuencia = secuenciaFinal, gruposDestino = gruposSeleccionadosDifusion.value.toList(), etiquetasDestino = etiquetasSeleccionadasDifusion.value.toList(),
            etiquetasAAsignar = asignarTagsDifusion.toList(), etiquetasAEliminar = eliminarTagsDifusion.toList(),
            estado = "programado", fechaProgramadaIso = isoDate, fechaCreacionIso = java.time.Instant.now().toString(),
            tipoProgramacion = tipoProgramacion.value
        )
        ktorClient.post("https://api.example/api/difusiones") {
            contentType(ContentType.Application.Json); setBody(payloadGuardar)
        }
        // Drops any entry with the same id before appending, so an edit replaces rather than
        // duplicates and moves to the end.
        val nuevaLista = difusionesEnNube.filter { it.id != payloadGuardar.id } + payloadGuardar
        withContext(Dispatchers.Main) { actualizarDifusiones(onUpdateDifusiones, nuevaLista) }
        // The reload runs in its own scope, outside the caller's lifetime, and later overwrites
        // this local list through onUpdateDifusiones.
        CoroutineScope(Dispatchers.IO).launch { cargarDifusionesServidor(ktorClient, emailUsuario, jsonParser, onUpdateDifusiones) }
    } catch (e: Exception) {
        // Errors while saving are ignored; the modal is closed either way
    }
    // Reached after success or a caught exception.
    withContext(Dispatchers.Main) {
        limpiarYCerrarDifusion(
            archivosPendientes,
            rutasTempAudioDifusion, onCerrar, accionEjecutando
        )
    }
}
