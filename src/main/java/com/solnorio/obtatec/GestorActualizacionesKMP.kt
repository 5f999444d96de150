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

    // Versión publicada (el mismo JSON de escritorio) frente a la instalada: el código instalado es
    // la última parte de la versión ("1.0.39" → 39), como en VersionConfig
    suspend fun verificarVersionNube(versionActual: String): InfoVersionNube = withContext(Dispatchers.IO) {
        try {
            val respuesta = httpClient.get(LousmUrlExternos.VersionDesktop).bodyAsText()
            val info = Json { ignoreUnknownKeys = true; isLenient = true }.decodeFromString<InfoActualizacionRemota>(respuesta)
            val codigoActual = versionActual.substringAfterLast('.').toIntOrNull() ?: 0
            InfoVersionNube(
                tieneUpdate = info.codigo > codigoActual,
                tagName = "v${info.version}",
                obligatoria = info.obligatoria,
                assetDesktop = info.urlDescarga.ifBlank { null },
                urlDescarga = info.urlDescarga
            )
        } catch (e: Exception) {
            InfoVersionNube()
        }
    }

    suspend fun descargarEInstalar(urlDescarga: String, onProgreso: (Float) -> Unit) {
        withContext(Dispatchers.IO) {
            val extension = if (urlDescarga.endsWith(".exe", true)) "exe" else "msi"
            val tempDir = File(System.getProperty("java.io.tmpdir"))
            val archivoDestino = File(tempDir, "Lousm_Update.$extension") // Nombre sin espacios

            // Solo por HTTPS: la conexión verifica el certificado y el host del servidor de descargas
            val url = URL(urlDescarga)
            require(url.protocol.equals("https", ignoreCase = true)) { "La actualización solo se descarga por HTTPS: $urlDescarga" }
            val conexion = url.openConnection()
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

// Resultado de verificarVersionNube; en escritorio no hay instalador de Android
data class InfoVersionNube(
    val tieneUpdate: Boolean = false,
    val tagName: String = "",
    val obligatoria: Boolean = false,
    val assetAndroid: String? = null,
    val assetDesktop: String? = null,
    val urlDescarga: String = ""
)
