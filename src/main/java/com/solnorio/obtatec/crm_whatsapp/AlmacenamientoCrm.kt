package com.solnorio.obtatec.crm_whatsapp

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.storage.Data
import dev.gitlive.firebase.storage.storage
import io.ktor.util.date.getTimeMillis

// Archivos del CRM en Firebase Storage: adjuntos del chat y multimedia de secuencias, menús y
// recordatorios. Cada archivo queda bajo la carpeta del usuario y se devuelve su URL de descarga.

/**
 * Sube un adjunto del chat y devuelve su URL de descarga, o null si la subida falla.
 */
suspend fun subirArchivoChatStorage(
    bytesArchivo: ByteArray,
    emailUsuario: String,
    extension: String
): String? {
    return try {
        val ref = Firebase.storage.reference.child("crm_chat/$emailUsuario/${getTimeMillis()}.$extension")
        ref.putData(Data(bytesArchivo))
        ref.getDownloadUrl()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Sube el archivo de un bloque ("tpl" secuencias, "menu" menús, "rec" recordatorios) y devuelve su
 * URL de descarga. Un fallo se lanza al que llama.
 */
suspend fun subirArchivoSecuenciaStorage(
    bytes: ByteArray,
    emailUsuario: String,
    nombre: String,
    extension: String,
    carpeta: String = "tpl"
): String {
    val ref = Firebase.storage.reference.child("crm_$carpeta/$emailUsuario/${nombre}_${getTimeMillis()}.$extension")
    ref.putData(Data(bytes))
    return ref.getDownloadUrl()
}

/**
 * Borra un archivo a partir de su URL de descarga (…/o/<ruta codificada>?alt=media…) o de su ruta.
 */
suspend fun eliminarArchivoStorage(path: String) {
    val ruta = if (path.contains("/o/")) {
        java.net.URLDecoder.decode(path.substringAfter("/o/").substringBefore("?"), "UTF-8")
    } else path
    Firebase.storage.reference.child(ruta).delete()
}
