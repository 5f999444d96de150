/*
 * Loads a picked media file into memory and passes its bytes and name to the callbacks.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.github.vinceglb.filekit.core.PlatformFile

suspend fun cargarMultimediaChat(file: PlatformFile, onBytesReady: (ByteArray) -> Unit, onNombreReady: (String) -> Unit, onUrlReady: (String?) -> Unit) {
    try {
        val bytes = file.readBytes()
        val nombre = file.name ?: "multimedia"
        onBytesReady(bytes)
        onNombreReady(nombre)
        // Sent last, after the bytes and name are set.
        onUrlReady("local_chat_file_ready")
    } catch (_: Throwable) {
        onUrlReady(null)
    }
}
