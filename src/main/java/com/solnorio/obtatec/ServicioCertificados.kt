/*
 * Uploads certificate logos and requests or deletes certificate PDFs through one shared Ktor
 * client. A logo upload posts JPEG bytes to Firebase Storage with the signed-in user's ID token
 * and builds a download URL from the returned token. That URL can then be sent with the
 * certificate fields to the webhook, which answers with a PDF URL. The same webhook deletes a PDF
 * by its URL. Each method turns exceptions into null or false instead of throwing.
 */
package com.solnorio.obtatec

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

object ServicioCertificados {

    /**
     * All three calls share this client, so each one waits up to 60 seconds to connect, between
     * socket reads, or for the whole request before the catch block returns null or false.
     */
    private val clienteHttp = HttpClient {
        install(ContentNegotiation)
        install(HttpTimeout) {
            requestTimeoutMillis = 60000
            connectTimeoutMillis = 60000
            socketTimeoutMillis = 60000
        }
    }

    // ✅ PEGA AQUÍ EXACTAMENTE LA URL QUE TERMINA EN EXEC
    const val URL_WEBHOOK_GAS = "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec"

    suspend fun subirLogoStorage(email: String, imageBytes: ByteArray): String? {
        return try {
            val usuarioFirebase = Firebase.auth.currentUser ?: return null

            // Passing false lets Firebase return its cached ID token instead of forcing a refresh.
            val tokenFirebase = usuarioFirebase.getIdToken(false) ?: return null

            val BUCKET_FIJO = "storage-bucket.example"
            val rutaLimpia = "logos_certificados/$email/logo.jpg"

            val nombreCodificado = rutaLimpia.replace("/", "%2F").replace("@", "%40")
            val urlStorage = "https://firebasestorage.googleapis.com/v0/b/$BUCKET_FIJO/o?name=$nombreCodificado"

            val response = clienteHttp.post(urlStorage) {
                header("Authorization", "Bearer $tokenFirebase")
                contentType(ContentType.Image.JPEG)
                setBody(imageBytes)
            }

            val responseText = response.bodyAsText()

            if (responseText.contains("downloadTokens")) {
                // The body is searched as text rather than parsed as JSON. The token is whatever
                // follows the key, a colon, a space and a quote, up to the next quote.
                val tokenAcceso = responseText.substringAfter("\"downloadTokens\": \"").substringBefore("\"")
                "https://firebasestorage.googleapis.com/v0/b/$BUCKET_FIJO/o/$nombreCodificado?alt=media&token=$tokenAcceso"
            } else {
                println("Error de Google Storage: $responseText")
                null
            }
        } catch (e: Exception) {
            println("💥 Error crítico subiendo logo: ${e.message}")
            null
        }
    }

    suspend fun solicitarPdfAGoogle(idDocumento: String, nombre: String, cedula: String, curso: String, fecha: String, urlLogo: String, correoCertificador: String, templateId: String, emprendimiento: String): String? {

        // If the webhook URL contains this marker, the method returns null without sending any
        // request.
        if (URL_WEBHOOK_GAS.contains("AQUI_IRA")) return null

        return try {
            val response = clienteHttp.get(URL_WEBHOOK_GAS) {
                parameter("accion", "generar")
                parameter("idDocumento", idDocumento)
                parameter("nombre", nombre)
                parameter("cedula", cedula)
                parameter("curso", curso)
                parameter("fecha", fecha)
                parameter("urlLogo", urlLogo)
                parameter("correoCertificador", correoCertificador)
                parameter("templateId", templateId)
                parameter("emprendimiento", emprendimiento)
            }

            val textoRespuesta = response.bodyAsText()
            println("📥 [KTOR] Respuesta completa de Google: $textoRespuesta")

            if (textoRespuesta.contains("pdfUrl")) {
                // This match expects no space after the colon, unlike the match on the storage
                // response.
                val extraidoUrl = textoRespuesta.substringAfter("\"pdfUrl\":\"").substringBefore("\"")
                extraidoUrl
            } else {
                null
            }
        } catch (e: Exception) {
            println("Error de red o timeout: ${e.message}")
            null
        }
    }

    suspend fun eliminarPdfEnGoogle(urlPdf: String): Boolean {
        if (URL_WEBHOOK_GAS.contains("AQUI_IRA")) return false
        return try {
            clienteHttp.get(URL_WEBHOOK_GAS) {
                parameter("accion", "eliminar")
                parameter("pdfUrl", urlPdf)
            }
            // This only means the request finished without an exception; the response status and
            // body are never checked.
            true
        } catch (e: Exception) { false }
    }
}
