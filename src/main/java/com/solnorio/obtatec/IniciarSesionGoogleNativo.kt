/*
 * Opens the desktop sign-in page in the browser, then waits on a loopback port for one HTTP
 * request that carries an email and a Firebase ID token as query parameters. The token is checked
 * with Identity Toolkit's accounts:lookup, and only if the email it returns matches the email in
 * the request are the shared LousmFirebase fields set and the callback run on the Main dispatcher.
 * A missing, malformed or mismatched request ends in an exception that is logged and rethrown.
 */
package com.solnorio.obtatec

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.app
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.awt.Desktop
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

suspend fun iniciarSesionGoogleNativo(onLoginExitoso: (String) -> Unit) {
    try {
        val urlHost = LousmUrlExternos.AutenticacionDesktop
        if (Desktop.isDesktopSupported()) Desktop.getDesktop().browse(URI(urlHost))

        var loginCompletado = false
        // Binds port 11024 on loopback only. accept blocks until one connection arrives, and only
        // that first connection is handled.
        ServerSocket(11024, 50, InetAddress.getLoopbackAddress()).use { serverSocket ->
        serverSocket.accept().use { socket ->

        val reader = BufferedReader(InputStreamReader(socket.getInputStream()))
        // Only the request line is read, for example "GET /auth?email=a%40b.com&token=xyz
        // HTTP/1.1".
        val peticion = reader.readLine()

        // Solo aceptamos la conexión si la petición es para el login de Google
        if (peticion != null && peticion.contains("/auth?email=")) {

            val metodo = peticion.split(" ")
            if (metodo.size > 1) {
                // The second space-separated piece is the path with its query, for example
                // "/auth?email=a%40b.com&token=xyz".
                val path = metodo[1]

                val emailCodificado = path.substringAfter("email=").substringBefore("&")
                val emailDecodificado = URLDecoder.decode(emailCodificado, "UTF-8")

                val tokenCodificado = if (path.contains("token=")) {
                    // With no "token=" parameter the token stays null, and the check below throws.
                    path.substringAfter("token=").substringBefore("&").substringBefore(" ")
                } else null

                val tokenDecodificado = if (tokenCodificado != null) {
                    URLDecoder.decode(tokenCodificado, "UTF-8")
                } else null

                // Solo abre sesión un token que Firebase reconoce como de ese mismo correo
                if (tokenDecodificado == null || !correoDelToken(tokenDecodificado).equals(emailDecodificado, ignoreCase = true)) {
                    // This is thrown inside both use blocks, so both sockets close before the
                    // catch rethrows it.
                    throw IllegalStateException("Petición de autenticación no válida")
                }

                val out = socket.getOutputStream()
                // The browser gets "Auth OK" only after the token has passed the check.
                val respuesta = "HTTP/1.1 200 OK\r\nAccess-Control-Allow-Origin: *\r\n\r\nAuth OK"
                out.write(respuesta.toByteArray())
                out.flush()

                // The shared fields are set before the callback, so the callback can read them.
                LousmFirebase.emailUsuarioActual = emailDecodificado
                LousmFirebase.idToken = tokenDecodificado

                withContext(Dispatchers.Main) {
                    onLoginExitoso(emailDecodificado)
                }
                loginCompletado = true
            }
        }

        // Cerramos la conexión y el servidor
        socket.close()
        serverSocket.close()
        }
        }
        // A null request line, a path without "/auth?email=", or a line with no space all leave
        // the flag false and end here.
        if (!loginCompletado) throw IllegalStateException("Petición de autenticación no válida")
    } catch (e: Exception) {
        e.printStackTrace()
        // iniciarSesionGoogleConError muestra el error y apaga la carga
        throw e
    }
}

// Correo de la cuenta dueña del token según Identity Toolkit (accounts:lookup); null si no lo reconoce
private suspend fun correoDelToken(idToken: String): String? {
    val respuesta = ktorClient.post("https://identitytoolkit.googleapis.com/v1/accounts:lookup?key=${Firebase.app.options.apiKey}") {
        contentType(ContentType.Application.Json)
        // JsonPrimitive quotes and escapes the token as a JSON string.
        setBody("""{"idToken":${JsonPrimitive(idToken)}}""")
    }
    // A null result never equals the request's email, so a failed lookup rejects the login.
    if (!respuesta.status.isSuccess()) return null
    // Returns the first user's email, or null when "users" is missing or empty.
    return Json.parseToJsonElement(respuesta.bodyAsText()).jsonObject["users"]?.jsonArray?.firstOrNull()?.jsonObject?.get("email")?.jsonPrimitive?.content
}
