package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

// Escapes a value so it can be placed inside a JSON string literal.
private fun escaparJson(valor: String): String = valor.replace("\\", "\\\\").replace("\"", "\\\"")

// Sends an audio URL to a cloud service to be converted to OGG, then removes the original file.
// Returns the OGG URL, or the original URL if it is already OGG/OPUS or the conversion fails.
suspend fun optimizarAudioEnNube(urlOriginal: String, email: String, nombreSecuencia: String, prefijo: String, ktorClient: HttpClient): String {
    return try {
        // Case and query string are ignored only for the extension check, so "a.OGG?token=x" skips
        // conversion and returns the untouched URL.
        val urlLimpia = urlOriginal.lowercase().substringBefore("?")
        if (urlLimpia.endsWith(".ogg") || urlLimpia.endsWith(".opus")) return urlOriginal

        println("☁️ [App] Enviando MP3 a la nube para convertir...")
        val response: HttpResponse = ktorClient.post("https://cloud-functions.example/convertirAudioOgg") {
            header("Content-Type", "application/json")
            setBody("""{
                "urlAudio":"${escaparJson(urlOriginal)}", 
                "email":"${escaparJson(email)}",
                "nombreSecuencia":"${escaparJson(nombreSecuencia)}",
                "prefijo":"${escaparJson(prefijo)}"
            }""".trimIndent())
        }

        val respuestaStr = response.bodyAsText()
        // Takes the first "urlOgg" string value from the raw body, whatever the response status.
        val urlOgg = Regex("\"urlOgg\"\\s*:\\s*\"([^\"]+)\"").find(respuestaStr)?.groupValues?.get(1)

        // Without it, the original URL is kept and not deleted.
        if (urlOgg.isNullOrBlank()) return urlOriginal

        println("☁️ [App] ¡Reemplazo exitoso! OGG recibido.")
        // Deletion runs only after an OGG URL is obtained, and its failure is ignored so the OGG
        // URL is still returned.
        try { eliminarArchivoStorage(urlOriginal); println("☁️ [App] MP3 original eliminado.") } catch (e: Exception) {}
        urlOgg
    } catch (e: Exception) { println("☁️ [App] Error de red: ${e.message}"); urlOriginal }
}
