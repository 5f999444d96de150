package com.solnorio.obtatec

import java.awt.Desktop
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun iniciarSesionGoogleNativo(onLoginExitoso: (String) -> Unit) {
    try {
        val urlHost = LousmUrlExternos.AutenticacionDesktop
        if (Desktop.isDesktopSupported()) Desktop.getDesktop().browse(URI(urlHost))

        var loginCompletado = false
        ServerSocket(11024, 50, InetAddress.getLoopbackAddress()).use { serverSocket ->
        serverSocket.accept().use { socket ->

        val reader = BufferedReader(InputStreamReader(socket.getInputStream()))
        val peticion = reader.readLine()

        // Solo aceptamos la conexión si la petición es para el login de Google
        if (peticion != null && peticion.contains("/auth?email=")) {

            val metodo = peticion.split(" ")
            if (metodo.size > 1) {
                val path = metodo[1]

                val emailCodificado = path.substringAfter("email=").substringBefore("&")
                val emailDecodificado = URLDecoder.decode(emailCodificado, "UTF-8")

                val tokenCodificado = if (path.contains("token=")) {
                    path.substringAfter("token=").substringBefore("&").substringBefore(" ")
                } else null

                val tokenDecodificado = if (tokenCodificado != null) {
                    URLDecoder.decode(tokenCodificado, "UTF-8")
                } else null

                val out = socket.getOutputStream()
                val respuesta = "HTTP/1.1 200 OK\r\nAccess-Control-Allow-Origin: *\r\n\r\nAuth OK"
                out.write(respuesta.toByteArray())
                out.flush()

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
        if (!loginCompletado) throw IllegalStateException("Petición de autenticación no válida")
    } catch (e: Exception) {
        e.printStackTrace()
        // iniciarSesionGoogleConError muestra el error y apaga la carga
        throw e
    }
}
