/*
 * Sends a logout GET request with the user's email, then hides settings on the main thread.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cerrarSesionCrm(
    ktorClient: HttpClient,
    emailUsuario: String,
    onSetMostrarAjustes: (Boolean) -> Unit
) {
    try {
        ktorClient.get {
            url("https://backend.example/api/logout")
            parameter("email", emailUsuario)
        }

        // Reached only when the request doesn't throw; otherwise settings stay open.
        withContext(Dispatchers.Main) {
            onSetMostrarAjustes(false)
        }
    } catch (e: Exception) {
        // Fallo silencioso
    }
}
