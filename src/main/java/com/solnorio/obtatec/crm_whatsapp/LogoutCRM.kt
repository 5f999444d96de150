/*
 * Asks the API to log out the given email, ignores any request failure, then after two seconds
 * clears the forced-restart flag on the main thread.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun logoutCRM(
    ktorClient: io.ktor.client.HttpClient,
    emailUsuario: String, // Inyectado
    forzandoReinicio: MutableState<Boolean>
) {
    try {
        ktorClient.get("https://crm-api.example/api/logout") {
            parameter("email", emailUsuario) // Inyectamos el email
        }
    } catch (e: Exception) {}

    delay(2000)
    // The flag is Compose state, so it is written on the main dispatcher.
    withContext(Dispatchers.Main) {
        forzandoReinicio.value = false
    }
}
