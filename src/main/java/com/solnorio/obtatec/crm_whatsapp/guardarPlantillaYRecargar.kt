package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Guarda la plantilla vía POST al backend y recarga la lista de plantillas vía GET,
 * actualizando el estado a través de [onUpdatePlantillas].
 */
suspend fun guardarPlantillaYRecargar(
    emailUsuario: String,
    tpl: PlantillaCrm,
    ktorClient: HttpClient,
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    jsonParser: Json
) {
    // Any exception while building or sending the save returns early, so the list is never
    // reloaded after a failed save.
    try {
        // La visibilidad en acceso rápido se envía invertida (plantilla oculta)
        val request = GuardarPlantillaRequest(
            emailUsuario,
            tpl.id,
            tpl.nombre,
            !tpl.visibleEnAccesoRapido,
            tpl.colorHex,
            tpl.etiquetasAAsignar,
            tpl.etiquetasAEliminar,
            tpl.secuencia,
            tpl.idRecordatorioVincular,
            tpl.orden
        )
        ktorClient.post("https://crm-api.example/api/plantillas") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    } catch (_: Exception) {
        return
    }

    // The reload runs only after the POST finished without an exception. If it fails, the callback
    // is never called and the current list stays.
    val jsonString = try {
        // The email is URL-encoded so characters such as '+' or '&' keep the query string intact.
        ktorClient.get("https://crm-api.example/api/plantillas?email=${emailUsuario.encodeURLParameter()}")
            .bodyAsText()
    } catch (_: Exception) {
        return
    }

    try {
        // Parsing and the callback run on the main thread because the callback updates UI state.
        withContext(Dispatchers.Main) {
            decodificarPlantillas(onUpdatePlantillas, jsonParser, jsonString)
        }
    } catch (_: Exception) {
        // Parse or UI update failure — silently ignore
    }
}
