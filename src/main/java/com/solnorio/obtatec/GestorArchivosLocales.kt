package com.solnorio.obtatec

public interface GestorArchivosLocales {
    // Manejo de archivos en bytes
    public suspend fun guardarArchivo(nombre: String, bytes: ByteArray): Boolean
    public suspend fun cargarArchivoBytes(nombre: String): ByteArray?
    public fun archivoExiste(nombre: String): Boolean
    public fun borrarArchivo(nombreArchivo: String): Boolean

    // Manejo de Imágenes
    public suspend fun guardarImagen(bytes: ByteArray, nombre: String): Boolean
    public suspend fun cargarImagenBase64(nombre: String): String?

    // Utilidades
    public fun obtenerRutaAbsoluta(nombre: String): String

    // Limpiar archivos huérfanos de la caché
    public fun limpiarCacheHuerfano(prefijo: String, archivoValido: String)
}
