/*
 * Reads a picked chat attachment and passes its bytes and name to the caller's callbacks.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.github.vinceglb.filekit.core.PlatformFile

suspend fun cargarArchivoChat(file: PlatformFile, onBytesReady: (ByteArray) -> Unit, onNombreReady: (String) -> Unit, onUrlReady: (String?) -> Unit) {
    try {
        val bytes = file.readBytes()
        val nombre = file.name ?: "documento_adjunto"
        onBytesReady(bytes)
        onNombreReady(nombre)
        onUrlReady("local_chat_file_ready")
    } catch (_: Throwable) {
        // Any failure, including one thrown by a callback, ends here with null.
        onUrlReady(null)
    }
}
