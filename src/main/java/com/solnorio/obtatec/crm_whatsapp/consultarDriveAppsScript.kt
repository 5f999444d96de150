/*
 * Sends a GET to an Apps Script URL and returns the response body as unparsed text.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText

internal suspend fun consultarDriveAppsScript(
    ktorClient: HttpClient,
    urlAppsScript: String,
    esBusqueda: Boolean,
    buscadorMateriales: String,
    idCarpetaCrm: String
): String {
    return ktorClient.get(urlAppsScript) {
        // Exactly one query parameter is sent: the trimmed search term in search mode, otherwise
        // the folder id.
        if (esBusqueda) {
            parameter("q", buscadorMateriales.trim())
        } else {
            parameter("folderId", idCarpetaCrm)
        }
    }.bodyAsText()
}
