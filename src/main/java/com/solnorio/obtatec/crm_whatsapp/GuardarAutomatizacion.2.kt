/*
 * Builds an automation rule from the editor's form state, posts it to the server as JSON, then
 * updates the locally held rule list. Once the POST returns, it switches to the main dispatcher to
 * publish the new list and close the editor. It then starts a separate IO coroutine that reloads
 * the rules from the server through the same update callback. Cancellation is rethrown; any other
 * exception is only printed.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

suspend fun guardarAutomatizacion(
    autoPalabrasClave: SnapshotStateList<String>,
    autoResponderSiTags: SnapshotStateList<String>,
    autoNoResponderSiTags: SnapshotStateList<String>,
    emailUsuario: String,
    ktorClient: HttpClient,
    automatizacionesEnNube: List<AutomatizacionCrm>,
    autoEditIdState: MutableState<String?>,
    autoCondicionState: MutableState<String>,
    autoIdPlantillaState: MutableState<String>,
    autoFrecuenciaState: MutableState<String>,
    autoDisparadorState: MutableState<String>,
    autoEjecutarEnGruposState: MutableState<Boolean>,
    autoActivarNotificacionState: MutableState<Boolean>,
    autoOmitirSiEnviadoState: MutableState<Boolean>,
    autoPrioridadState: MutableState<Int>,
    autoActivaState: MutableState<Boolean>,
    autoOrdenState: MutableState<Int>,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    onCerrar: () -> Unit,
    jsonParser: Json
) {
    try {
        // An id in edit mode is reused so the save overwrites that rule; otherwise a new id is
        // formed from the current milliseconds, e.g. "auto_123456".
        val idFinal = autoEditIdState.value ?: "auto_${getTimeMillis()}"

        // Keywords are flattened to one string, e.g. ["hola", "precio"] becomes "hola, precio",
        // while toList copies the tag lists out of the live snapshot state.
        val bodyPost = GuardarAutoRequest(
            emailUsuario,
            idFinal,
            autoPalabrasClave.joinToString(", "),
            autoCondicionState.value,
            autoIdPlantillaState.value,
            autoFrecuenciaState.value,
            autoDisparadorState.value,
            autoEjecutarEnGruposState.value,
            autoActivarNotificacionState.value,
            autoOmitirSiEnviadoState.value,
            autoPrioridadState.value,
            autoResponderSiTags.toList(),
            autoNoResponderSiTags.toList(),
            autoActivaState.value,
            autoOrdenState.value
        )

        // Guarda la regla en el servidor como JSON
        ktorClient.post("https://crm-api.example/api/automatizaciones") {
            contentType(ContentType.Application.Json)
            setBody(bodyPost)
        }

        // Construye la regla y actualiza la interfaz en el hilo principal
        val nuevaRegla = AutomatizacionCrm(
            bodyPost.id, bodyPost.palabraClave, bodyPost.condicion,
            bodyPost.idPlantilla, bodyPost.frecuencia, bodyPost.disparador,
            bodyPost.ejecutarEnGrupos, bodyPost.activarNotificacion, bodyPost.omitirSiYaEnviado,
            bodyPost.prioridad, bodyPost.responderSiEtiquetas, bodyPost.noResponderSiEtiquetas,
            bodyPost.activa, bodyPost.orden
        )

        // Dropping any rule with the same id before appending replaces an edited rule instead of
        // duplicating it, which also moves that rule to the end.
        val nuevaLista = automatizacionesEnNube.filter { it.id != bodyPost.id } + nuevaRegla

        // This runs the update and close callbacks on the main thread.
        withContext(Dispatchers.Main) {
            actualizarAutomatizacionesYCerrar(onUpdateAutomatizaciones, nuevaLista, onCerrar)
        }

        // Recargar la lista en segundo plano sin bloquear
        CoroutineScope(Dispatchers.IO).launch {
            // The new scope is not tied to the caller, so this reload outlives the caller's
            // cancellation, and its result can replace the list set just above.
            cargarAutomatizaciones(ktorClient, emailUsuario, jsonParser, onUpdateAutomatizaciones)
        }
    } catch (e: CancellationException) {
        // Rethrowing here keeps the generic catch below from swallowing coroutine cancellation.
        throw e
    } catch (e: Exception) {
        // Los errores se registran
        e.printStackTrace()
    }
}
