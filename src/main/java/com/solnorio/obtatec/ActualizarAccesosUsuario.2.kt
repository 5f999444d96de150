/*
 * Merges the ids of newly bought materials into the user's access list and writes the whole list
 * to the user's Firestore profile document with a PATCH. It then confirms the purchase on the main
 * thread, and any exception shows the delayed-purchase notice instead.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun actualizarAccesosUsuario(
    materialesNoComprados: List<MaterialItem>,
    misAccesos: MutableState<List<String>>,
    seleccionados: MutableState<Set<String>>,
    mostrarNotificacionPegado: MutableState<String>,
    colorNotificacionPegado: MutableState<String>,
) {
    try {
        // Existing ids keep their order first and repeats are dropped; for example, [a,b] plus
        // [b,c] gives [a,b,c].
        val nuevosAccesos = (misAccesos.value + materialesNoComprados.map { it.id }).distinct()
        val token = LousmFirebase.obtenerIdToken()
        val urlPerfil =
            "https://firestore.googleapis.com/v1/projects/example-project/databases/(default)/documents/user_profiles/" +
                LousmFirebase.emailUsuarioActual
        val valoresArray = nuevosAccesos.joinToString(",") { id -> """{"stringValue": "$id"}""" }
        val bodyAccesos = """{"fields":{"accesos":{"arrayValue":{"values":[$valoresArray]}}}}"""
        ktorClient.request {
            method = HttpMethod.Patch
            // The update mask limits the PATCH to accesos, so that array is replaced whole while
            // other profile fields are left as they are.
            url("$urlPerfil?updateMask.fieldPaths=accesos")
            if (token != null) header("Authorization", "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(bodyAccesos)
        }
        // Compose state changes run on Main, and the confirmation gets the merged list rather than
        // only the new ids.
        withContext(Dispatchers.Main) {
            confirmarCompraMasiva(nuevosAccesos, misAccesos, seleccionados, mostrarNotificacionPegado, colorNotificacionPegado)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            notificarCompraConRetraso(mostrarNotificacionPegado, colorNotificacionPegado)
        }
    }
}
