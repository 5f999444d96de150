/*
 * Fetches Drive entries from a web-app endpoint, by search term or by folder id, turns the "files"
 * array of the JSON reply into DriveItem values and sorts them. The sorted list goes to
 * actualizarDriveItems on the main dispatcher, and any exception in the request or parsing calls
 * ocultarCargaDrive there instead.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.DriveItem
import io.ktor.client.HttpClient
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsText
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

suspend fun cargarDriveItems(
    idCarpetaCrm: String,
    ktorClient: HttpClient,
    jsonParserModal: Json,
    buscadorSelector: MutableState<String>,
    driveItemsLocales: MutableState<List<DriveItem>>,
    cargandoDrive: MutableState<Boolean>
) {
    try {
        // A non-blank search replaces the folder listing; the term is trimmed and percent-encoded,
        // with spaces as %20.
        val queryUrl = if (buscadorSelector.value.isNotBlank()) "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec?q=${buscadorSelector.value.trim().encodeURLParameter()}" else "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec?folderId=$idCarpetaCrm"
        val response = ktorClient.prepareGet(queryUrl).execute()
        val res = response.bodyAsText()
        val json = jsonParserModal.parseToJsonElement(res).jsonObject
        // A reply without "files" gives an empty list, and any missing field in an entry becomes
        // an empty string.
        val files = json["files"]?.jsonArray ?: JsonArray(emptyList())
        val items = files.map {
            val obj = it.jsonObject
            DriveItem(obj["id"]?.jsonPrimitive?.content ?: "", obj["name"]?.jsonPrimitive?.content ?: "", obj["mimeType"]?.jsonPrimitive?.content ?: "", obj["webViewLink"]?.jsonPrimitive?.content ?: "")
        }
        val listaOrdenada = items.sortedWith(
            compareByDescending<DriveItem> { item ->
                val esCarpeta = item.mimeType == "application/vnd.google-apps.folder"
                // Only the part before the first dot must be all digits, so a folder named
                // "12.Ventas" sorts first while a file named "12.pdf" does not.
                val nombreNumerico = item.name.substringBefore(".").matches(Regex("^\\d+$"))
                esCarpeta && nombreNumerico
            }
            .thenBy { it.name }
        )
        withContext(Dispatchers.Main) { actualizarDriveItems(driveItemsLocales, listaOrdenada, cargandoDrive) }
    } catch (e: Exception) { withContext(Dispatchers.Main) { ocultarCargaDrive(cargandoDrive) } }
}
