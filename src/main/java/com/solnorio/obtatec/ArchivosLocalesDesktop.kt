/*
 * Keeps media files in a folder under the user's home directory, created when first used. Image
 * methods add ".jpg" to the given name, while the byte methods use the name as given.
 * archivoExiste and cargarArchivoBytes first treat the name as a path of its own, then look in the
 * folder. Suspending methods do their file work on the IO dispatcher. Failures come back as false,
 * an empty string or null instead of being thrown.
 */
package com.solnorio.obtatec

import java.io.File
import kotlin.io.encoding.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ArchivosLocalesDesktop : GestorArchivosLocales {

    /**
     * Lazy, so the folder is looked up and created only on first access by any method.
     */
    private val carpeta: File by lazy {
        val userHome = System.getProperty("user.home")
        File(userHome, ".lousmcrm/media").also { if (!it.exists()) it.mkdirs() }
    }

    override suspend fun guardarImagen(bytes: ByteArray, nombre: String): Boolean = withContext(Dispatchers.IO) {
        try {
            File(carpeta, "$nombre.jpg").writeBytes(bytes)
            true
        } catch (e: Exception) { false }
    }

    /**
     * Gives an empty string both for a missing file and for a read error, so callers can't tell
     * them apart.
     */
    override suspend fun cargarImagenBase64(nombre: String): String = withContext(Dispatchers.IO) {
        try {
            val file = File(carpeta, "$nombre.jpg")
            if (file.exists()) {
                val bytes = file.readBytes()
                Base64.Default.encode(bytes)
            } else ""
        } catch (e: Exception) { "" }
    }

    override fun archivoExiste(nombre: String): Boolean {
        val fileDirecto = File(nombre)
        if (fileDirecto.exists()) return true

        val fileEnCarpeta = File(carpeta, nombre)
        return fileEnCarpeta.exists()
    }

    override suspend fun cargarArchivoBytes(nombre: String): ByteArray? = withContext(Dispatchers.IO) {
        try {
            val fileDirecto = File(nombre)
            // A directory at that path is skipped, and the lookup falls through to the media
            // folder.
            if (fileDirecto.exists() && fileDirecto.isFile) {
                return@withContext fileDirecto.readBytes()
            }

            val fileEnCarpeta = File(carpeta, nombre)
            if (fileEnCarpeta.exists()) return@withContext fileEnCarpeta.readBytes() else null
        } catch(e: Exception) { null }
    }

    override suspend fun guardarArchivo(nombre: String, bytes: ByteArray): Boolean = withContext(Dispatchers.IO) {
        try {
            File(carpeta, nombre).writeBytes(bytes)
            true
        } catch (e: Exception) { false }
    }

    override fun obtenerRutaAbsoluta(nombre: String): String {
        return File(carpeta, nombre).absolutePath
    }

    override fun borrarArchivo(nombreArchivo: String): Boolean {
        return try {
            val file = File(carpeta, nombreArchivo)
            if (file.exists()) file.delete() else false
        } catch (e: Exception) { false }
    }

    /**
     * Deletes each folder file whose name starts with prefijo, except archivoValido; with prefix
     * "foto_" and valid "foto_3.jpg", "foto_1.jpg" goes and "foto_3.jpg" stays.
     */
    override fun limpiarCacheHuerfano(prefijo: String, archivoValido: String) {
        try {
            carpeta.listFiles()?.forEach { file ->
                if (file.name.startsWith(prefijo) && file.name != archivoValido) file.delete()
            }
        } catch (e: Exception) {}
    }
}
