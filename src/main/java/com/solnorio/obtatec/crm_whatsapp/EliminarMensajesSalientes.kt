package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.bd.CrmRepositorio

import io.ktor.client.HttpClient
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

// --- FUNCIÓN PARA ELIMINAR MENSAJES SALIENTES ---
suspend fun eliminarMensajesSalientes(aBorrar: List<MensajeCrm>, ktorClient: HttpClient, repositorio: CrmRepositorio, chatActivo: String, emailUsuario: String) {
    // Only outgoing messages are sent for deletion; every other type is skipped without notice.
    aBorrar.filter { it.tipo == "out" }.forEach { msg ->
        try {
            ktorClient.post("https://crm-api.example/api/delete-message") {
                // Una respuesta de error del servidor lanza, como un fallo de red
                expectSuccess = true
                contentType(ContentType.Application.Json)
                setBody(PayloadDeleteMessage(emailUsuario, chatActivo, msg.id, true))
            }
            // Runs only if the post did not throw, so a failed request leaves the stored message
            // unchanged.
            repositorio.guardarMensaje(msg.id, chatActivo, "Eliminaste este mensaje", msg.hora, true, null, "deleted", remitente = msg.remitente)
        } catch (e: Exception) {
            // Un fallo con un mensaje no detiene el borrado de los demás
        }
    }
}
