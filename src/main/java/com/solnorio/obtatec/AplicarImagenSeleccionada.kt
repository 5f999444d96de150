/*
 * Reads the picked file's bytes on the caller's dispatcher and, if any were read, switches to Main
 * to make them both the backup original and the preview, resetting the background-removed flag.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.github.vinceglb.filekit.core.PlatformFile
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun aplicarImagenSeleccionada(
    archivo: PlatformFile,
    imagenOriginalRespaldo: MutableState<ByteArray?>,
    imagenVistaPrevia: MutableState<ByteArray?>,
    fondoRemovidoExitosamente: MutableState<Boolean>
) {
    try {
        val bytesCrudos = archivo.readBytes()
        if (bytesCrudos.isNotEmpty()) {
            withContext(Dispatchers.Main) { imagenOriginalRespaldo.value = bytesCrudos; imagenVistaPrevia.value = bytesCrudos; fondoRemovidoExitosamente.value = false }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still stops; other failures are only printed
        // and leave all three states untouched.
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
