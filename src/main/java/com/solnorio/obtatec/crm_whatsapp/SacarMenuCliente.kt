/*
 * Asks the CRM API to remove a contact's menu with a DELETE carrying the email and number, then
 * resets the menu state on the main thread whatever the outcome.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.parameter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sacarMenuCliente(
    ktorClient: HttpClient, emailUsuario: String, numeroContacto: String, 
    onAsignarEstadoMenu: (String?, String?) -> Unit, cancelandoMenu: MutableState<Boolean>
) {
    val sacarMenuUrl = "https://crm-api.example/api/sacar-menu-cliente"
    // Any exception is swallowed, so the reset below also runs after a failed request.
    try { 
        ktorClient.delete(sacarMenuUrl) { parameter("email", emailUsuario); parameter("numero", numeroContacto) } 
    } catch(e: Exception) {
        // Un fallo de red se ignora: el menú se cierra en la UI de todos modos
    }
    
    withContext(Dispatchers.Main) { 
        asignarEstadoYCancelar(onAsignarEstadoMenu, cancelandoMenu) 
    }
}
