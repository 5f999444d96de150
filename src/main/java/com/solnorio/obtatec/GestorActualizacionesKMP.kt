package com.solnorio.obtatec

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

object GestorActualizacionesKMP {
    private val httpClient by lazy { HttpClient() }

    suspend fun verificar(urlJson: String): InfoActualizacionRemota? = withContext(Dispatchers.IO) {
        try {
            val respuesta = httpClient.get(urlJson).bodyAsText()
            val jsonParser = Json { ignoreUnknownKeys = true; isLenient = true }
            val info = jsonParser.decodeFromString<InfoActualizacionRemota>(respuesta)
            // Solo se devuelve la actualización si su código es mayor que 39
            if (info.codigo > 39) info else null
        } catch (e: Exception) {
            null
        }
    }

    suspend fun descargarEInstalar(urlDescarga: String, onProgreso: (Float) -> Unit) {
        withContext(Dispatchers.IO) {
            val extension = if (urlDescarga.endsWith(".exe", true)) "exe" else "msi"
            val tempDir = File(System.getProperty("java.io.tmpdir"))
            val archivoDestino = File(tempDir, "Lousm_Update.$extension") // Nombre sin espacios

            val conexion = URL(urlDescarga).openConnection()
            val totalBytes = conexion.contentLengthLong

            conexion.getInputStream().use { input ->
                FileOutputStream(archivoDestino).use { output ->
                    val buffer = ByteArray(8192)
                    var bytesLeidos: Int
                    var descargado = 0L
                    while (input.read(buffer).also { bytesLeidos = it } != -1) {
                        output.write(buffer, 0, bytesLeidos)
                        descargado += bytesLeidos
                        if (totalBytes > 0) onProgreso(descargado.toFloat() / totalBytes.toFloat())
                    }
                }
            }

            // Lanzamos el instalador: msiexec para .msi, ejecución directa para .exe
            if (extension == "msi") {
                ProcessBuilder("msiexec", "/i", archivoDestino.absolutePath).start()
            } else {
                ProcessBuilder(archivoDestino.absolutePath).start()
            }

            // Cerramos la app actual
            exitProcess(0)
        }
    }
}
